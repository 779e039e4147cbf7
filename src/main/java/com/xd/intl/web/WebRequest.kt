package com.xd.intl.web

import com.xd.intl.common.callback.WebActionCallback
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.common.widget.TDSWebView
import com.xd.intl.common.widget.WebViewDialogFragment
import com.xd.intl.web.bean.WebParams
import com.xd.intl.web.bridge.WebBridgeController
import com.xd.intl.web.kit.BridgeWebChromeClient
import com.xd.intl.web.kit.BridgeWebViewClient

/**
 * Opens SDK web pages: each hosts the JS bridge in a full-screen dialog.
 */
object WebRequest {
    class BridgePage(
        val url: String,
        val webView: TDSWebView,
        val controller: WebBridgeController,
        val viewClient: BridgeWebViewClient,
        val chromeClient: BridgeWebChromeClient
    )

    private var preloadedPage: BridgePage? = null
    private val openPages = mutableMapOf<String, WebBridgeController>()

    fun openWebPage(params: WebParams, callback: WebActionCallback? = null) {
        LifeUtil.init(params.activity)
        WebViewDialogFragment.newInstance("", params.url).apply { actionCallback = callback }
            .show(params.activity.fragmentManager, WebViewDialogFragment.TAG)
    }

    /** Loads [params]'s page in the background; the next openWebPage of that url shows it at once. */
    fun preloadWebPage(params: WebParams) {
        LifeUtil.init(params.activity)
        preloadedPage?.webView?.destroy()
        preloadedPage = bind(TDSWebView(params.activity), params.url).also { it.webView.loadUrl(params.url) }
    }

    /**
     * Calls the handler `functionName` of the open page loaded from `url` with `data` and hands
     * over its answer; null when no such page is open.
     */
    fun evalJavascript(params: WebParams, callback: (result: String?) -> Unit) {
        val controller = openPages[params.url]
        if (controller == null) {
            TDSLogger.w("evalJavascript: no open page for ${params.url}")
            callback(null)
            return
        }
        controller.callHandler(params.functionName, params.data) { callback(it) }
    }

    /** Sets up the bridge on [webView] for the page at [url]. */
    fun bind(webView: TDSWebView, url: String): BridgePage {
        val controller = WebBridgeController(webView)
        val page = BridgePage(url, webView, controller, BridgeWebViewClient(controller), BridgeWebChromeClient())
        webView.webViewClient = page.viewClient
        webView.webChromeClient = page.chromeClient
        return page
    }

    /** The preloaded page of [url], handed over once. */
    fun takePreloadedPage(url: String): BridgePage? =
        preloadedPage?.takeIf { it.url == url }?.also { preloadedPage = null }

    fun onPageOpened(page: BridgePage) {
        openPages[page.url] = page.controller
    }

    fun onPageClosed(page: BridgePage) {
        openPages.remove(page.url)
    }
}
