/*
 * Maps a pay-type string to a fixed channel descriptor. Both "Alipay" and "WeChatPay" get channel
 * type 13, with their own name and sub-channel code.
 */
package com.xd.intl.payment.entities

data class PayChannelTypeBean(
        val channelType: Int,
        val channelName: String,
        val subChannelCode: String,
        ) {
    companion object {

        @JvmStatic
        fun generateByPayType(payType: String): PayChannelTypeBean {

            return when (payType) {
                "Alipay" -> {
                    PayChannelTypeBean(13, "Alipay", "alipay_qr")
                }

                "WeChatPay" -> {
                    PayChannelTypeBean(13, "WeChatPay", "wx_pub_qr")
                }

                else -> {
                    // Matching is exact and case-sensitive, so any other spelling fails here
                    // instead of producing a bean.
                    throw IllegalArgumentException("Unknown pay type: $payType")
                }
            }

        }
    }
}
