/*
 * Forwards WebView chrome events (load progress, page title and file-chooser requests) to an
 * optional delegate, logging each one first when debug logging is on. Progress and title run the
 * platform default before the delegate is told. The file chooser asks the delegate first and uses
 * the default only when the delegate does not claim the request.
 */
package com.xd.intl.web.kit

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.TDSLogger

class BridgeWebChromeClient : WebChromeClient() {

    /**
     * Null until setDelegate is called, and every callback uses a safe call, so events that arrive
     * earlier are only logged.
     */
    private var delegate: XDWebChromeClientDelegate? = null

    fun setDelegate(delegate: XDWebChromeClientDelegate) {
        this.delegate = delegate
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("onProgressChanged: $newProgress")
        }
        delegate?.onProgressChanged(view, newProgress)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("onReceivedTitle: $title")
        }
        delegate?.onReceivedTitle(view, title)
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("onShowFileChooser")
        }
        // Fall back to the default chooser unless the delegate handled it
        if (delegate?.onShowFileChooser(webView, filePathCallback, fileChooserParams) == true) {
            // Returning true tells the WebView that the request has been taken over, so the
            // delegate is then responsible for delivering a result through filePathCallback.
            return true
        }
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
    }
}
