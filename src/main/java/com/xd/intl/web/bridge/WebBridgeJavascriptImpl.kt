/*
 * Receives page calls through the JavaScript interface and answers each one through the
 * controller's sendResponse. A call is rejected when the handler name or the current URL is empty,
 * or when a network URL's host misses a non-empty web white list. Otherwise the named handler from
 * handlerCallbackMap runs and its result goes back under the caller's callback id, or a not-found
 * reply is sent.
 */
package com.xd.intl.web.bridge

import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.URLUtil

import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.web.bean.WebBridgeResponse

class WebBridgeJavascriptImpl(
    private val webView: IBridgeWebView,
    private val controller: WebBridgeController,
    callbackMap: Map<String, WebBridgeCallback>
) : AbstractJavascriptInterface(callbackMap) {

    @JavascriptInterface
    fun handler(handlerName: String?, data: String?, callbackId: String?) {
        if (handlerName.isNullOrEmpty()) {
            TDSLogger.w("bad request, handler is null or empty")
            controller.sendResponse(
                data = WebBridgeResponse.Failed(msg = "bad request, handler is null or empty"),
                callbackId = callbackId.orEmpty()
            )
            return
        }
        // JavaScript calls arrive off the main thread, and WebView members such as url must be
        // read on the UI thread, so the checks and the handler run in a task posted through
        // getMainHandler().
        val mainHandler = getMainHandler()
        mainHandler.post {
            val url = webView.url
            if (url.isNullOrEmpty()) {
                TDSLogger.w("bad request, current url is null or empty")
                controller.sendResponse(
                    data = WebBridgeResponse.Failed(msg = "bad request, current url is null or empty"),
                    callbackId = callbackId.orEmpty()
                )
                return@post
            }
            val whiteList = XDConfigManager.getInstance().xdConfig?.webWhiteList
            if (URLUtil.isNetworkUrl(url) && !whiteList.isNullOrEmpty()) {
                runCatching {
                    Uri.parse(url).host
                }.onSuccess { urlHost ->
                    var isHostValid = false
                    whiteList.forEach {
                        // match the white-listed host itself or one of its subdomains
                        val suffix = if (it.startsWith(".")) it else ".$it"
                        if (urlHost != null &&
                            (urlHost.equals(it, true) || urlHost.endsWith(suffix, true))
                        ) {
                            isHostValid = true
                            // This only ends the current lambda call; remaining entries are still
                            // checked, but the flag stays true.
                            return@forEach
                        }
                    }
                    if (!isHostValid) {
                        TDSLogger.w("bad request, current url is not in white list")
                        controller.sendResponse(
                            data = WebBridgeResponse.Failed(msg = "host not in white list"),
                            callbackId = callbackId.orEmpty()
                        )
                        return@post
                    }
                }
            }
            if (controller.handlerCallbackMap.containsKey(handlerName)) {
                // A null data becomes an empty string, and the handler's result goes back under
                // the same callback id.
                controller.handlerCallbackMap[handlerName]?.handler(
                    webView,
                    data.orEmpty(),
                    object : CallbackFunction {
                        override fun onCallback(result: Any?) {
                            controller.sendResponse(result, callbackId.orEmpty())
                        }
                    }
                )
            } else {
                TDSLogger.w("no handler for $handlerName")
                controller.sendResponse(
                    data = WebBridgeResponse.NotFound(msg = "no handler for $handlerName"),
                    callbackId = callbackId.orEmpty()
                )
            }
        }
    }

    /**
     * Returns a fixed string and ignores data.
     */
    override fun send(data: String?): String {
        return "it's default response"
    }
}
