package com.xd.intl.payment.wallet

/** A payment's result: 0 paid, 1 "user cancel", -1 failed with its reason. */
class XDGPaymentResult(val code: Int, val message: String?)
