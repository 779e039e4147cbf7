/*
 * Handles the "toast" bridge call by showing the payload's message as a short toast on the web
 * view's host activity.
 */
package com.xd.intl.web.function

import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.common.utils.ToastUtils
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

class ToastFunction : IWebFunction {
    companion object {
        const val TAG = "toast"
    }

    override fun getName(): String = TAG

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        TDSLogger.i("Web bridge callFunction name $name \n with data: $data ")
        kotlin.runCatching { JSONObject(data) }.onSuccess { jsonObject ->
            val activity = webView.providerActivity()
            // No toast is shown when there is no host activity. A missing message field still
            // shows a toast, with the empty text that optString returns.
            activity?.let {
                ToastUtils.showShort(it, jsonObject.optString("message"))
            }
        }.onFailure {
            // Only JSON parse errors reach here, because showShort runs in onSuccess outside
            // runCatching and its exceptions propagate.
            TDSLogger.w("show toast failed: ${it.message}")
        }
    }
}
