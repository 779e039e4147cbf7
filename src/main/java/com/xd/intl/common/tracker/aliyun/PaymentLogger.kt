package com.xd.intl.common.tracker.aliyun

import java.util.UUID

/**
 * Payment-funnel events for the SDK's event log. Each carries the session id, which the orders
 * carry too, and the pay channel chosen last.
 */
class PaymentLogger private constructor() {
    val event_session_id: String? = UUID.randomUUID().toString()
    private var chosenChannel: String? = null

    /** The channel now chosen, e.g. "WeChatPay" or "Alipay_qr" for the QR-code flow. */
    fun setPaymentProcessChooseChannel(channel: String) {
        chosenChannel = channel
    }

    fun changePayChannel(channel: String) = log("change_pay_channel", mapOf("channel" to channel))

    fun orderCreateFailed(code: String, msg: String) = log("order_create_failed", mapOf("code" to code, "msg" to msg))

    private fun log(event: String, properties: Map<String, Any?>) = CloudLogHelper.log(
        event, properties + mapOf("event_session_id" to event_session_id, "pay_channel" to chosenChannel)
    )

    companion object {
        private val INSTANCE by lazy { PaymentLogger() }

        @JvmStatic
        fun getInstance(): PaymentLogger = INSTANCE
    }
}
