package com.xd.intl.payment.entities

import java.io.Serializable

/**
 * The order the backend created. [payUrl] is the QR code's link, or the signed order a pay app
 * takes; [pollingTime] is seconds between status checks; [timeExpire] is the backend's epoch
 * second at which the order expires. [paymentEnvCode] 1 is the pay channel's sandbox.
 */
class CheckPayResult(
    val payUrl: String? = null,
    val tradeNo: String? = null,
    val paymentEnvCode: Int = 0,
    val pollingTime: Int = 0,
    val timeExpire: Long = 0
)

/** An order's state at the backend. */
class OrderStatus(val tradeNo: String? = null, val paid: Boolean = false)

/** The create-order request; [amount] is [salePrice] in millionths. */
class ScanQRCodeCheckPayParams(
    val roleId: String?,
    val serverId: String?,
    val channelType: Int,
    val currency: String,
    val platform: Int,
    val gameOrderId: String?,
    val quantity: Int,
    val productId: String?,
    val ext: String?,
    val userId: String?,
    val couponId: String,
    val eventSessionId: String?,
    val salePrice: String?,
    val amount: String,
    val subChannelCode: String
)

/** What the QR-code dialog shows and polls; [serverTimeMillis] is the backend's clock when the order came, 0 if unknown. */
class ScanQRCodePayInfo(
    val channelName: String,
    val payUrl: String?,
    val tradeNo: String?,
    val pollingTime: Int,
    val serverTimeMillis: Long,
    val timeExpire: Long,
    val price: Double
) : Serializable

/** The player's refunded orders still to repay, and the sum owed per currency. */
class RefundDetailsWrapper(val list: List<RefundDetails>, val totalByCurrency: Map<String, String>)

class RefundDetails(val tradeNo: String? = null, val productId: String? = null, val salePrice: String? = null, val currency: String? = null)
