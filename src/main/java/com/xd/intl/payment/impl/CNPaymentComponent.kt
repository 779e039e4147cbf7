/*
 * Creates a CNY order on the backend and opens a QR-code payment dialog built from the order's pay
 * URL, trade number, polling and expiry values. When the order call fails, it either shows an
 * anti-addiction limit dialog or reports code -1 through the payment callback. A successful order
 * has side effects before the dialog opens. It writes the trade number into the callback's order
 * info, may switch the Alipay environment, and caches the chosen channel name. queryRefundList
 * separately turns refund query responses into a wrapper stream.
 */
package com.xd.intl.payment.impl

import android.app.Activity
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.OnNetReqResultListener
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.tracker.aliyun.PaymentLogger
import com.xd.intl.common.utils.LocalCacheManager
import com.xd.intl.common.utils.runWithActivity
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.common.widget.XDCommonDialog
import com.xd.intl.payment.api.PayDetailsParams
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.entities.CheckPayResult
import com.xd.intl.payment.entities.PayChannelTypeBean
import com.xd.intl.payment.entities.ProductSkuInfo
import com.xd.intl.payment.entities.RefundDetailsWrapper
import com.xd.intl.payment.entities.ScanQRCodeCheckPayParams
import com.xd.intl.payment.entities.ScanQRCodePayInfo
import com.xd.intl.payment.entities.XDGPurchaseEventParametersBean
import com.xd.intl.payment.ui.DialogCNScanQRCodePay
import com.xd.intl.payment.utils.AlipayApiHelper
import com.xd.intl.payment.utils.PaymentApiManager
import com.xd.intl.payment.wallet.XDGPaymentResult
import io.reactivex.Observable
import java.math.BigDecimal
import retrofit2.Response

object CNPaymentComponent {

    /**
     * The currency code sent with every order this object creates.
     */
    private const val CN_CURRENCY = "CNY"


    /**
     * On success the callback goes to the dialog, which reports the final result. Every failure
     * path here reports -1 directly.
     */
    @JvmStatic
    fun startScanQRCodePaymentProcess(
            activity: Activity, inputData: PayDetailsParams?, selectedSkuInfo: ProductSkuInfo?,
            payChannelTypeBean: PayChannelTypeBean, purchaseEventBean: XDGPurchaseEventParametersBean,
            callback: XDGPaymentCallback<Any>?) {
        PaymentApiManager.createOrder(generateCheckPayParam(inputData, selectedSkuInfo, payChannelTypeBean))
                .runWithActivity(activity, object : OnNetReqResultListener<Response<CheckPayResult>> {
                    override fun onSuccess(response: Response<CheckPayResult>) {

                        var channelUrl: String? = null
                        // A non-2xx response is treated like a missing body, so it ends in the
                        // error branch below.
                        val backendOrderBean = if (response.isSuccessful) response.body() else null
                        if (null != backendOrderBean) {
                            channelUrl = backendOrderBean.payUrl
                        }
                        // channelUrl is only set from a non-null body, so passing this check
                        // guarantees backendOrderBean is non-null below.
                        if (channelUrl.isNullOrEmpty() || backendOrderBean == null) {
                            // Each failure is logged to both loggers before it is reported. The
                            // return stops the dialog from opening.
                            PaymentLogger.getInstance().orderCreateFailed("-1", "error create internal order, payUrl is null or empty")
                            TDSLogger.e("startScanQRCodePaymentProcess error: error create internal order, payUrl is null or empty")
                            callback?.onPaymentCallbackReal(XDGPaymentResult(-1, "error create internal order, payUrl is null or empty"), null)
                            return
                        }

                        // The trade number is stored before the dialog opens, so the caller's
                        // order info already has it when the dialog reports back.
                        callback?.originOrderInfo?.orderId = backendOrderBean.tradeNo

                        // Only channel type 4 changes the Alipay environment, based on
                        // paymentEnvCode equal to 1. Beans from generateByPayType carry 13 and
                        // skip this step.
                        if (payChannelTypeBean.channelType == 4) {
                            AlipayApiHelper.setEnv(backendOrderBean.paymentEnvCode == 1)
                        }


                        // The channel name is cached only after an order with a pay URL has been
                        // returned.
                        LocalCacheManager.saveUserSelectedPayType(payChannelTypeBean.channelName)

                        // 获取接口到的服务器时钟
                        var responseHeaderDateTimeMillis: Long = 0
                        // If the Date header is missing or cannot be parsed, the value stays 0 and
                        // the dialog gets 0.
                        val responseHeaderDate = response.headers().getDate("date")
                        if (null != responseHeaderDate) {
                            responseHeaderDateTimeMillis = responseHeaderDate.time
                        }
                        TDSLogger.d("responseHeaderDateTimeMillis: $responseHeaderDateTimeMillis")

                        // A null salePrice becomes "0" and yields 0.0. A string BigDecimal cannot
                        // parse throws NumberFormatException here.
                        val orderBean = ScanQRCodePayInfo(payChannelTypeBean.channelName, backendOrderBean.payUrl, backendOrderBean.tradeNo,
                                backendOrderBean.pollingTime, responseHeaderDateTimeMillis, backendOrderBean.timeExpire,
                                BigDecimal(selectedSkuInfo?.salePrice ?: "0").toDouble())
                        DialogCNScanQRCodePay.newInstance(orderBean, purchaseEventBean, callback).show(activity.fragmentManager, "DialogCNScanQRCodePay")
                    }

                    override fun onFailure(errorCode: Int, error: XDGError) {
                        if (42902 == error.code || 40023 == error.code) {
                            // The title falls back to an empty string. The content falls back to
                            // the error message, then to an empty string.
                            showAntiAddictionPayLimitDialog(activity, error.errorDataMap?.get("title") as? String
                                    ?: "", error.errorDataMap?.get("content") as? String
                                    ?: error.message ?: "", error.message ?: "", callback)
                            return
                        }

                        // The detailed debug message is preferred over the plain message when it
                        // is present.
                        val errMsg = error.detailDebugMsg ?: error.message
                        callback?.onPaymentCallbackReal(XDGPaymentResult(-1, errMsg), null)
                        TDSLogger.e("startScanQRCodePaymentProcess error: $errorCode, $errMsg")
                    }
                }, true)
    }


    @JvmStatic
    fun queryRefundList(): Observable<RefundDetailsWrapper> {
        // Non-success or empty-body responses become an empty wrapper instead of an error. Errors
        // the upstream Observable emits still pass through flatMap unchanged.
        return PaymentApiManager.queryRepayOrders().flatMap {
            if (it.isSuccessful && it.body() != null) {
                Observable.just(it.body()!!)
            } else {
                Observable.just(RefundDetailsWrapper(emptyList(), emptyMap()))
            }
        }
    }

    /**
     * Null input fields are passed on as null. The literal 0, 1 and empty string are fixed
     * positional arguments.
     */
    private fun generateCheckPayParam(inputData: PayDetailsParams?,
                                      selectedSkuInfo: ProductSkuInfo?, payChannelTypeBean: PayChannelTypeBean): ScanQRCodeCheckPayParams {
        return ScanQRCodeCheckPayParams(
                inputData?.roleId,
                inputData?.serverId,
                payChannelTypeBean.channelType,
                CN_CURRENCY,
                0,
                inputData?.gameOrderId,
                1,
                inputData?.productId,
                inputData?.ext,
                GlobalUserStore.getCurrentXDUser().id,
                "",
                PaymentLogger.getInstance().event_session_id,
                selectedSkuInfo?.salePrice,

                BigDecimal(selectedSkuInfo?.salePrice ?: "0").multiply(BigDecimal.valueOf(1000000L)).toString(),
                payChannelTypeBean.subChannelCode
        )
    }

    /**
     * The lambda passed to the dialog reports -1 with errorMsg. If building or showing the dialog
     * throws, the exception message is logged and reported through the same callback instead.
     */
    private fun showAntiAddictionPayLimitDialog(activity: Activity, title: String, content: String, errorMsg: String, paymentCallback: XDGPaymentCallback<Any>?) {
        try {
            XDCommonDialog.newInstance(title, content, true, "", "确定", null, null) {
                paymentCallback?.onPaymentCallbackReal(XDGPaymentResult(-1, errorMsg), null)
            }.show(activity.fragmentManager, "XDCommonDialog")
        } catch (e: Exception) {
            "showAntiAddictionPayLimitDialog error: ${e.message}".apply {
                TDSLogger.w(this)
                paymentCallback?.onPaymentCallbackReal(XDGPaymentResult(-1, this), null)
            }
        }
    }

}
