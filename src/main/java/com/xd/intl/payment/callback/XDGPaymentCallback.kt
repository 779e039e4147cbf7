package com.xd.intl.payment.callback

import com.xd.intl.payment.wallet.XDGPaymentResult

/**
 * Receives a payment's result. [originOrderInfo] holds the backend's trade number once the order
 * exists.
 */
abstract class XDGPaymentCallback<T> {
    val originOrderInfo: OrderInfo? = OrderInfo()

    abstract fun onPaymentCallbackReal(result: XDGPaymentResult, data: T?)

    class OrderInfo(var orderId: String? = null)
}
