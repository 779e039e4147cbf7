package com.xd.intl.web.bridge

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

/**
 * The object a page reaches as `xd_jsbridge`. The page answers a native handler call through
 * [response] with the call's callback id.
 */
abstract class AbstractJavascriptInterface(private val callbackMap: Map<String, WebBridgeCallback>) {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    fun getMainHandler(): Handler = handler

    @JavascriptInterface
    abstract fun send(data: String?): String

    @JavascriptInterface
    fun response(responseId: String?, data: String?) {
        val callback = responseId?.let { callbackMap[it] } ?: return
        getMainHandler().post {
            (callbackMap as? MutableMap)?.remove(responseId)
            callback.onResult(data.orEmpty())
        }
    }
}
