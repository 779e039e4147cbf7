/*
 * Reads a string from the "web_bridge_sp" shared preferences on the page's behalf and returns it
 * as {"value": ...}; invalid JSON yields a failure with the parser's message.
 */
package com.xd.intl.web.function

import com.xd.intl.common.utils.SP
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

internal class GetStorageWebFunction : IWebFunction {

    override fun getName(): String {
        return "get"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        TDSLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        kotlin.runCatching {
            JSONObject(data)
        }.onSuccess {
            val key = it.optString("key")
            // optString yields an empty string for absent fields. For example, {"key":"lang"} with
            // nothing stored under "lang" returns {"value": ""}.
            val defValue = it.optString("defaultValue")
            val value = SP.getSP("web_bridge_sp").getString(key, defValue)
            callbackFunction.callback(WebBridgeResponse.Success(mapOf("value" to value)))
        }.onFailure {
            callbackFunction.callback(WebBridgeResponse.Failed(msg = it.message ?: "error"))
        }
    }
}
