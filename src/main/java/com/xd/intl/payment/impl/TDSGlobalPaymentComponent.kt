/*
 * Creates an order at the backend for the task's pay channel, then hands it to the task, which
 * runs the pay app and reports the result. The request is fixed to one unit in CNY with no coupon
 * and carries the current user, the payment log's session id and the price. Creation failures,
 * including a reply without a payUrl, are logged and reported to the callback with code -1.
 */
package com.xd.intl.payment.impl

import android.app.Activity
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.OnNetReqResultListener
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.tracker.aliyun.PaymentLogger
import com.xd.intl.common.utils.LocalCacheManager
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.common.utils.runWithActivity
import com.xd.intl.payment.api.PayDetailsParams
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.entities.CheckPayResult
import com.xd.intl.payment.entities.ProductSkuInfo
import com.xd.intl.payment.entities.ScanQRCodeCheckPayParams
import com.xd.intl.payment.utils.PaymentApiManager
import com.xd.intl.payment.wallet.XDGPaymentResult
import retrofit2.Response
import java.math.BigDecimal

/**
 * Payment in the pay apps: creates the order on the task's channel, then runs the task.
 */
class TDSGlobalPaymentComponent private constructor() {

    fun startCNNativePayProcess(
        activity: Activity, mAbsPayTask: AbsPayTask, payDetailsParams: PayDetailsParams?,
        productSkuInfo: ProductSkuInfo?, callback: XDGPaymentCallback<Any>?
    ) {
        val channel = mAbsPayTask.payChannel
        val salePrice = productSkuInfo?.salePrice
        // amount is salePrice times one million as an exact decimal: "6.00" gives "6000000.00" and
        // a null salePrice gives "0"; text that is not a number makes BigDecimal throw before any
        // request is sent.
        val params = ScanQRCodeCheckPayParams(
            payDetailsParams?.roleId, payDetailsParams?.serverId, channel.channelType, "CNY", 0,
            payDetailsParams?.gameOrderId, 1, payDetailsParams?.productId, payDetailsParams?.ext,
            GlobalUserStore.getCurrentXDUser()?.id, "", PaymentLogger.getInstance().event_session_id, salePrice,
            BigDecimal(salePrice ?: "0").multiply(BigDecimal.valueOf(1000000L)).toString(), channel.subChannelCode
        )
        PaymentApiManager.createOrder(params).runWithActivity(activity, object : OnNetReqResultListener<Response<CheckPayResult>> {
            override fun onSuccess(t: Response<CheckPayResult>) {
                val order = t.body()
                // Without a payUrl there is nothing to hand to the pay app, so the reply counts as
                // a failed creation.
                if (order == null || order.payUrl.isNullOrEmpty()) {
                    fail("-1", "error create internal order, payUrl is null or empty")
                    return
                }
                // The trade number goes into the callback before paying, so the game can read it
                // when the result arrives.
                callback?.originOrderInfo?.orderId = order.tradeNo
                // The channel is saved as the player's chosen pay type only once an order exists.
                LocalCacheManager.saveUserSelectedPayType(channel.channelName)
                mAbsPayTask.pay(activity, order, callback)
            }

            override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                // detailDebugMsg takes precedence over message, and an empty message is used when
                // both are null.
                fail(xdgError.code.toString(), xdgError.detailDebugMsg ?: xdgError.message ?: "")
            }

            private fun fail(code: String, msg: String) {
                PaymentLogger.getInstance().orderCreateFailed(code, msg)
                TDSLogger.e("startCNNativePayProcess error: $code, $msg")
                callback?.onPaymentCallbackReal(XDGPaymentResult(-1, msg), null)
            }
        }, true)
    }

    companion object {
        private val INSTANCE by lazy { TDSGlobalPaymentComponent() }

        @JvmStatic
        fun getInstance(): TDSGlobalPaymentComponent = INSTANCE
    }
}
