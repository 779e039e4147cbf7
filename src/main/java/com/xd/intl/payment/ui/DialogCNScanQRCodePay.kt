package com.xd.intl.payment.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.xd.intl.common.base.AbstractSubscriber
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.tracker.XDGTrackerManager
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.ServerTimeManager
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.payment.R
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.entities.ScanQRCodePayInfo
import com.xd.intl.payment.entities.XDGPurchaseEventParametersBean
import com.xd.intl.payment.utils.PaymentApiManager
import com.xd.intl.payment.wallet.XDGPaymentResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Locale

/**
 * Shows the order's pay url as a QR code for the pay app to scan, and asks the backend every
 * pollingTime seconds whether it is paid. The result goes to the callback once: 0 when paid,
 * 1 "user cancel" on close or back, -1 when the order expires.
 */
class DialogCNScanQRCodePay : BaseDialogFragment() {
    private var callback: XDGPaymentCallback<Any>? = null
    private var purchaseEventBean: XDGPurchaseEventParametersBean? = null
    private val handler = Handler(Looper.getMainLooper())
    private var payInfo: ScanQRCodePayInfo? = null
    private var expireAtElapsed = 0L
    private var finished = false

    override fun getLayoutResId(): Int = R.layout.dialog_cn_scan_qrcode_pay

    override fun initView(view: View) {
        val info = arguments?.getSerializable(EXTRA_PAY_INFO) as? ScanQRCodePayInfo
        if (info == null) {
            dismissAllowingStateLoss()
            return
        }
        payInfo = info
        view.findViewById<TextView>(R.id.tv_pay_channel_name).text =
            if (info.channelName == "Alipay") "请使用支付宝扫码支付" else "请使用微信扫码支付"
        view.findViewById<TextView>(R.id.tv_price).text = "¥ ${"%.2f".format(Locale.ROOT, info.price)}"
        view.findViewById<ImageView>(R.id.iv_qr_code).setImageBitmap(qrCode(info.payUrl.orEmpty(), Res.dp2px(activity, 200f)))
        view.findViewById<View>(R.id.iv_close).setOnClickListener { finish(XDGPaymentResult(1, "user cancel")) }
        // timeExpire is on the backend's clock; the time left of it runs on the device's uptime.
        val serverNow = info.serverTimeMillis.takeIf { it > 0 } ?: ServerTimeManager.getInstance().calibrationTime
        expireAtElapsed = SystemClock.elapsedRealtime() + info.timeExpire * 1000 - serverNow
        handler.postDelayed(poll, info.pollingTime * 1000L)
    }

    private val poll: Runnable = Runnable {
        val info = payInfo ?: return@Runnable
        if (finished) return@Runnable
        if (SystemClock.elapsedRealtime() >= expireAtElapsed) {
            finish(XDGPaymentResult(-1, "order expired"))
            return@Runnable
        }
        PaymentApiManager.queryOrderStatus(info.tradeNo.orEmpty())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AbstractSubscriber { status, error ->
                if (status?.paid == true) {
                    trackPurchase()
                    finish(XDGPaymentResult(0, "success"))
                } else if (!finished) {
                    error?.let { TDSLogger.w("query order ${info.tradeNo} error: ${it.message}") }
                    handler.postDelayed(poll, info.pollingTime * 1000L)
                }
            })
    }

    private fun trackPurchase() {
        val bean = purchaseEventBean ?: return
        XDGTrackerManager.getInstance().trackEvent(
            "purchase", mapOf(
                "purchaseOrderId" to bean.purchaseOrderId.orEmpty(), "productID" to bean.productID.orEmpty(),
                "purchaseMoneyAmount" to bean.purchaseMoneyAmount, "purchaseCurType" to bean.purchaseCurType.orEmpty(),
                "payType" to bean.payType
            )
        )
    }

    private fun finish(result: XDGPaymentResult) {
        if (finished) return
        finished = true
        handler.removeCallbacks(poll)
        callback?.onPaymentCallbackReal(result, null)
        dismissAllowingStateLoss()
    }

    override fun onDialogBackPressed() {
        finish(XDGPaymentResult(1, "user cancel"))
    }

    override fun onDestroyView() {
        finished = true
        handler.removeCallbacks(poll)
        super.onDestroyView()
    }

    private fun qrCode(content: String, size: Int): Bitmap {
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size)
        val pixels = IntArray(size * size) { if (matrix.get(it % size, it / size)) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }

    companion object {
        private const val EXTRA_PAY_INFO = "extra_pay_info"

        /** The callback and the event live only in fields: a dialog the system rebuilds reports nothing. */
        @JvmStatic
        fun newInstance(
            payInfo: ScanQRCodePayInfo, purchaseEventBean: XDGPurchaseEventParametersBean, callback: XDGPaymentCallback<Any>?
        ): DialogCNScanQRCodePay = DialogCNScanQRCodePay().apply {
            arguments = Bundle().apply { putSerializable(EXTRA_PAY_INFO, payInfo) }
            this.purchaseEventBean = purchaseEventBean
            this.callback = callback
        }
    }
}
