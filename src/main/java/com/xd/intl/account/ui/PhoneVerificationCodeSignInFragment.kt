/*
 * Shows a risk-check web page in a full-screen dialog and hands the page's verification JSON back
 * to the caller. newInstance stores the url in the arguments. initView wires the back and close
 * buttons, the bridge-aware web client, the xd_android interface and the retry view, then loads
 * the page behind a loading toast. When the page calls onVerifySuccess, the result goes to
 * onRiskVerified on the view's thread and the dialog closes. onDestroyView dismisses the toast and
 * destroys the web view.
 */
package com.xd.intl.account.ui

import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.xd.intl.common.R
import com.xd.intl.common.base.XDFullscreenDialogFragment
import com.xd.intl.common.base.gone
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.common.widget.TDSToastManager
import com.xd.intl.common.widget.TDSWebView

/**
 * The risk check of the phone sign-in screen: its web page verifies the player and hands the
 * verification result back through `xd_android.onVerifySuccess`, which goes to
 * [onRiskVerified] before the screen closes.
 */
class PhoneVerificationCodeSignInFragment : XDFullscreenDialogFragment() {
    var webRiskVerify: TDSWebView? = null
        private set
    var llErrorView: View? = null
        private set
    private var llTitleBar: LinearLayout? = null
    private var flContentContainer: FrameLayout? = null
    /**
     * Must be set before the page reports success; if it is null, the JSON is dropped but the
     * dialog still closes.
     */
    var onRiskVerified: ((String) -> Unit)? = null

    override fun getLayoutResId(): Int = R.layout.activity_web_view

    override fun getTitleBarContainerView(): View? = llTitleBar

    override fun getContentContainerView(): View? = flContentContainer

    override fun initView(view: View) {
        llTitleBar = view.findViewById(R.id.title_bar)
        flContentContainer = view.findViewById(R.id.fl_content_container)
        view.findViewById<View>(R.id.iv_back).setOnClickListener { dismissAllowingStateLoss() }
        view.findViewById<View>(R.id.iv_close).setOnClickListener { dismissAllowingStateLoss() }
        webRiskVerify = view.findViewById<TDSWebView>(R.id.web_container).also { webView ->
            webView.webViewClient = JsBridgeWebViewClient(webView, this)
            webView.addJavascriptInterface(RiskJsInterface(), "xd_android")
        }
        llErrorView = view.findViewById<View>(R.id.ll_error_view).apply {
            setOnClickListener {
                // Tapping the error view hides it and loads the page again, which shows the
                // loading toast again.
                gone()
                loadRiskPage()
            }
        }
        loadRiskPage()
    }

    private fun loadRiskPage() {
        TDSToastManager.instance().showLoading(activity)
        webRiskVerify?.loadUrl(arguments?.getString(ARG_URL).orEmpty())
    }

    fun hideLoading() {
        TDSToastManager.instance().dismiss()
    }

    override fun onDestroyView() {
        hideLoading()
        webRiskVerify?.destroy()
        // Nulled after destroy, so a later loadRiskPage call does nothing instead of touching a
        // destroyed web view.
        webRiskVerify = null
        super.onDestroyView()
    }

    inner class RiskJsInterface {
        @JavascriptInterface
        fun onVerifySuccess(json: String) {
            TDSLogger.i("risk verify success")
            // JavaScript interface methods run on a WebView background thread, so the callback and
            // the dismiss are posted to the view. If the view is already gone, view is null and
            // nothing runs.
            view?.post {
                onRiskVerified?.invoke(json)
                dismissAllowingStateLoss()
            }
        }
    }

    companion object {
        const val TAG = "PhoneVerificationCodeSignInFragment"
        private const val ARG_URL = "url"

        @JvmStatic
        fun newInstance(riskVerifyUrl: String): PhoneVerificationCodeSignInFragment =
            PhoneVerificationCodeSignInFragment().apply { arguments = Bundle().apply { putString(ARG_URL, riskVerifyUrl) } }
    }
}
