package com.xd.intl.payment.impl.alipay

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.xd.intl.common.base.AbstractSubscriber
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.entities.CheckPayResult
import com.xd.intl.payment.entities.PayChannelTypeBean
import com.xd.intl.payment.impl.AbsPayTask
import com.xd.intl.payment.utils.AlipayApiHelper
import com.xd.intl.payment.wallet.XDGPaymentResult
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Pays in the Alipay app with the signed order string the backend returns as payUrl. Alipay's
 * "6001" is the player's cancel; after any other answer the backend decides.
 */
class AlipayTaskImpl : AbsPayTask() {
    override val payChannel = PayChannelTypeBean(4, "Alipay", "alipay_app")

    override fun handOff(activity: Activity, order: CheckPayResult, callback: XDGPaymentCallback<Any>?, onBack: () -> Unit) {
        AlipayApiHelper.setEnv(order.paymentEnvCode == 1)
        // payV2 blocks until the player is back from Alipay.
        Observable.fromCallable { PayTask(activity).payV2(order.payUrl, true) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AbstractSubscriber { result, error ->
                TDSLogger.i("alipay result: ${result ?: error?.message}")
                if (result?.get("resultStatus") == "6001") {
                    callback?.onPaymentCallbackReal(XDGPaymentResult(1, "user cancel"), null)
                } else {
                    onBack()
                }
            })
    }
}
