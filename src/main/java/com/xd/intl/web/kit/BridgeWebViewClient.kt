/*
 * Routes WebView navigation and page-lifecycle events to an optional delegate, logging each one
 * when debug logging is on. On every finished page it runs the bridge controller's
 * stickyWebEventHandler before the delegate receives onPageFinished. URL overriding returns the
 * delegate's answer when one is set, and the platform default otherwise.
 */
package com.xd.intl.web.kit

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient

import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.web.bridge.WebBridgeController

class BridgeWebViewClient(private val controller: WebBridgeController) : WebViewClient() {
    /**
     * Stays null until setDelegate is called, and the safe calls below let every callback work
     * without it.
     */
    private var delegate: XDWebViewClientDelegate? = null

    fun setDelegate(delegate: XDWebViewClientDelegate) {
        this.delegate = delegate
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("shouldOverrideUrlLoading: $url")
        }
        // The super default is consulted only when no delegate is set.
        return delegate?.shouldOverrideUrlLoading(view, url) ?: super.shouldOverrideUrlLoading(view, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("onPageStarted: $url")
        }

        delegate?.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("onPageFinished: $url")
        }
        // Runs ahead of the delegate, so the controller's handling is done before the delegate
        // sees the finished page.
        controller.stickyWebEventHandler()
        delegate?.onPageFinished(view, url)
    }

    /**
     * Only this four-argument error overload is overridden and forwarded to the delegate.
     */
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("onReceivedError: $errorCode, $description, $failingUrl")
        }
        delegate?.onReceivedError(view, errorCode, description, failingUrl)
    }
}
