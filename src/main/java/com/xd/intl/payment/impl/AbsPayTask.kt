package com.xd.intl.payment.impl

import android.app.Activity
import com.xd.ads.subpkg.constant.XDADsActionType
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.OnNetReqResultListener
import com.xd.intl.common.tracker.ads.ADsSdkHelper
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.common.utils.runWithActivity
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.entities.ADPurchaseEventParamsBean
import com.xd.intl.payment.entities.CheckPayResult
import com.xd.intl.payment.entities.OrderStatus
import com.xd.intl.payment.entities.PayChannelTypeBean
import com.xd.intl.payment.utils.PaymentApiManager
import com.xd.intl.payment.wallet.XDGPaymentResult
import org.json.JSONObject
import kotlin.math.roundToInt

/**
 * Hands a created order to a pay app. Once the player is back, the order's state at the backend
 * is the result: only an order the backend reports paid counts as paid.
 */
abstract class AbsPayTask {
    private var purchaseEvent: ADPurchaseEventParamsBean? = null

    /** The channel this task's orders are created on. */
    abstract val payChannel: PayChannelTypeBean

    fun setPurchaseEventParametersBean(bean: ADPurchaseEventParamsBean) {
        purchaseEvent = bean
    }

    /** Hands [order] to the pay app and calls [onBack] once the player is back; a failed hand-off reports itself. */
    protected abstract fun handOff(activity: Activity, order: CheckPayResult, callback: XDGPaymentCallback<Any>?, onBack: () -> Unit)

    fun pay(activity: Activity, order: CheckPayResult, callback: XDGPaymentCallback<Any>?) = handOff(activity, order, callback) {
        PaymentApiManager.queryOrderStatus(order.tradeNo.orEmpty()).runWithActivity(activity, object : OnNetReqResultListener<OrderStatus> {
            override fun onSuccess(t: OrderStatus) {
                if (!t.paid) {
                    callback?.onPaymentCallbackReal(XDGPaymentResult(-1, "order ${order.tradeNo} is not paid"), null)
                    return
                }
                purchaseEvent?.let { trackPurchase(it) }
                callback?.onPaymentCallbackReal(XDGPaymentResult(0, "success"), null)
            }

            override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                TDSLogger.e("query order ${order.tradeNo} error: $httpErrCode, ${xdgError.message}")
                callback?.onPaymentCallbackReal(XDGPaymentResult(-1, xdgError.message), null)
            }
        }, true)
    }

    /** The ad SDKs count the amount in fen. */
    private fun trackPurchase(bean: ADPurchaseEventParamsBean) = ADsSdkHelper.trackEvent(
        XDADsActionType.PURCHASE, JSONObject()
            .put("contentType", bean.payType).put("contentName", bean.productName).put("contentID", bean.productID)
            .put("contentNum", 1).put("paymentChannel", bean.paymentChannel).put("currency", bean.purchaseCurType)
            .put("isSuccess", true).put("currencyAmount", (bean.purchaseMoneyAmount * 100).roundToInt())
    )
}
