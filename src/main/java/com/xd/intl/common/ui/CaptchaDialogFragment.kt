/*
 * Shows the captcha web page for a scene and reports one outcome to the listener. The outcome is
 * the page's token or error, sent through the JavaScript bridge, or a cancel error when the dialog
 * closes first. deliver clears the listener before calling it, so the dismissal that follows a
 * page result has nothing left to report.
 */
package com.xd.intl.common.ui

import android.content.DialogInterface
import android.net.Uri
import android.webkit.JavascriptInterface
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.net.HostManager
import com.xd.intl.common.widget.TDSWebView
import com.xd.intl.common.widget.WebViewDialogFragment

/**
 * The backend's captcha page for a scene. The page reports through `xd_captcha`; closing it
 * without a result reports a cancel.
 */
class CaptchaDialogFragment : WebViewDialogFragment() {
    private var listener: ICaptchaResultListener? = null

    interface ICaptchaResultListener {
        fun onResult(token: String?, error: XDGError?)
    }

    override fun onWebViewReady(webView: TDSWebView) {
        webView.addJavascriptInterface(CaptchaJsInterface(), "xd_captcha")
    }

    private fun deliver(token: String?, error: XDGError?) {
        val current = listener ?: return
        // Clearing the listener first makes later calls, such as onDismiss after a result, return
        // early.
        listener = null
        current.onResult(token, error)
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        deliver(null, XDGError(CANCEL_CODE, "captcha canceled"))
    }

    inner class CaptchaJsInterface {
        @JavascriptInterface
        fun onResult(token: String?) {
            // Bridge methods run off the main thread, so delivery and dismissal are posted to the
            // view; when there is no view, nothing is posted.
            view?.post {
                deliver(token, null)
                dismissAllowingStateLoss()
            }
        }

        @JavascriptInterface
        fun onError(code: Int, msg: String?) {
            view?.post {
                deliver(null, XDGError(code, msg))
                dismissAllowingStateLoss()
            }
        }
    }

    companion object {
        const val CANCEL_CODE = 60040

        @JvmStatic
        fun newInstance(sceneId: String, listener: ICaptchaResultListener): CaptchaDialogFragment =
            CaptchaDialogFragment().apply {
                arguments = args("", "${HostManager.getInstance().xDBaseUrl}captcha?scene_id=${Uri.encode(sceneId)}")
                this.listener = listener
            }
    }
}
