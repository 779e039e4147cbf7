/*
 * Injects a script that defines a JavaScript bridge object into web pages and drives the sign-in
 * fragment's loading and error UI. The script runs on the wrapped web view when a page starts
 * loading, and again through the fragment's risk-verify view once a page finishes. Loading is
 * hidden on finish and on any load error.
 */
package com.xd.intl.account.ui

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.common.widget.TDSWebView

// Exposes window._xd_jsbridge.invoke, which forwards to the native xd_android.onVerifySuccess
private const val RISK_INJECT_SCRIPT =
    "javascript:;(function (window) {\n  window._xd_jsbridge = {\n    invoke: function (json) {\n      try {\n             window.xd_android.onVerifySuccess(json)      } catch (error) {\n        console.error('xd-jsbridge error::', error)\n      }\n    },\n  };\n})(window);"

class JsBridgeWebViewClient(private val webView: TDSWebView, private val fragment: PhoneVerificationCodeSignInFragment): WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Hiding the loading indicator before injecting means it is cleared even if injection
        // throws.
        fragment.hideLoading()
        TDSLogger.i("inject interface")
        try {
            // If the fragment's view is null, nothing is injected; any exception is only logged.
            fragment.webRiskVerify?.loadUrl(RISK_INJECT_SCRIPT)
        } catch (e: Exception) {
            TDSLogger.e("inject js error: ${e.message}")
        }
    }

    override fun onPageStarted(
        view: WebView?,
        url: String?,
        favicon: Bitmap?
    ) {
        super.onPageStarted(view, url, favicon)
        TDSLogger.i("inject interface on start")
        this.webView.evaluateJavascript(
            RISK_INJECT_SCRIPT,
            fun(s: String?) {
                // The script returns nothing, so the logged value is expected to be null.
                TDSLogger.i("inject interface value: $s")
            }
        )
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        fragment.hideLoading()
        // A null request counts as not main-frame, so failed subresources only hide loading.
        if (request?.isForMainFrame == true) {
            fragment.llErrorView?.visibility = View.VISIBLE
        }
    }
}
