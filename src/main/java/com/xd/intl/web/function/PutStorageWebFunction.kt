/*
 * Handles the "put" bridge call by storing the payload's value string under its key in the shared
 * preferences named web_bridge_sp.
 */
package com.xd.intl.web.function

import com.xd.intl.common.utils.SP
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

class PutStorageWebFunction : IWebFunction {
    override fun getName(): String = "put"

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        TDSLogger.i("Web bridge callFunction name $name \n with data: $data ")
        runCatching { JSONObject(data) }.onSuccess {
            val key = it.optString("key")
            val value = it.optString("value")
            // Missing fields become empty strings through optString, so a payload without a key
            // still writes an entry. Invalid JSON writes nothing, and no reply is sent.
            SP.getSP("web_bridge_sp").putString(key, value)
        }
    }
}
