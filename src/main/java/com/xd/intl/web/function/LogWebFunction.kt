/*
 * Handles the "log" bridge call by parsing the payload as JSON and writing its text field to
 * TDSLogger, at a level chosen from logLevel. Invalid JSON is dropped without a trace, and no
 * callback is sent.
 */
package com.xd.intl.web.function

import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

class LogWebFunction : IWebFunction {
    override fun getName(): String = "log"

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        TDSLogger.i("Web bridge callFunction name $name \n with data: $data ")
        runCatching { JSONObject(data) }.onSuccess {
            val logLevel = it.optString("logLevel")
            val text = it.optString("text")
            // Any other logLevel is logged as an error, including a missing one, which optString
            // turns into an empty string.
            if (logLevel == "DEBUG") {
                TDSLogger.d(text)
            } else if (logLevel == "WARN") {
                TDSLogger.w(text)
            } else {
                TDSLogger.e(text)
            }
        }
    }
}
