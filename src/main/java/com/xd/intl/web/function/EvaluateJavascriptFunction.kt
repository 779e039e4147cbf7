/*
 * Turns the page's payload into WebParams (functionName, url and raw data) bound to the web view's
 * activity. It hands them to WebRequest.evalJavascript and wraps each result reported there in a
 * success response. When the web view has no activity, nothing is called back. Only a JSON parse
 * error is turned into a failure response here.
 */
package com.xd.intl.web.function

import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.web.WebRequest
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bean.WebParams
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

internal class EvaluateJavascriptFunction : IWebFunction {

    override fun getName(): String {
        return TAG
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        TDSLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        kotlin.runCatching {
            JSONObject(data)
        }.onSuccess {
            webView.providerActivity()?.let { activity ->
                val params = WebParams.newBuilder()
                    .activity(activity)
                    .functionName(it.optString("functionName"))
                    .url(it.optString("url"))
                    .data(it.opt("data"))
                    .build()
                // Forward the script result back to the calling page
                WebRequest.evalJavascript(params) { result ->
                    callbackFunction.callback(WebBridgeResponse.Success(result))
                }
            }
        }.onFailure {
            callbackFunction.callback(WebBridgeResponse.Failed(msg = it.message ?: "error"))
        }
    }

    companion object {
        /**
         * Doubles as the function name returned by getName.
         */
        const val TAG = "evaluateJavascript"
    }
}
