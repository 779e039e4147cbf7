package com.xd.intl.payment.entities

/** The SDK tracker's purchase event of a QR-code payment. */
data class XDGPurchaseEventParametersBean(
    val purchaseOrderId: String?,
    val productID: String?,
    val purchaseMoneyAmount: Double,
    val purchaseCurType: String?,
    val payType: String
)

/** The ad-attribution purchase event of a pay-app payment; [paymentChannel] is "WeChatPay" or "Alipay". */
data class ADPurchaseEventParamsBean(
    val purchaseOrderId: String?,
    val productID: String?,
    val purchaseMoneyAmount: Double,
    val purchaseCurType: String?,
    val payType: String,
    val productName: String,
    val paymentChannel: String
)
