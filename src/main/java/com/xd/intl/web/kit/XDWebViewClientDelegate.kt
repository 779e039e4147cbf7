package com.xd.intl.web.kit

import android.graphics.Bitmap
import android.webkit.WebView

/**
 * Page events of a bridge web view, for its host.
 */
interface XDWebViewClientDelegate {
    /** True when the host loads [url] itself. */
    fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean = false

    fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {}

    fun onPageFinished(view: WebView?, url: String?) {}

    fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {}
}
