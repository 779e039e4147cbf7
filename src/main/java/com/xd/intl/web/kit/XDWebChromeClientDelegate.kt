package com.xd.intl.web.kit

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Chrome events of a bridge web view, for its host.
 */
interface XDWebChromeClientDelegate {
    fun onProgressChanged(view: WebView?, newProgress: Int) {}

    fun onReceivedTitle(view: WebView?, title: String?) {}

    /** True when the host takes over [filePathCallback]. */
    fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean = false
}
