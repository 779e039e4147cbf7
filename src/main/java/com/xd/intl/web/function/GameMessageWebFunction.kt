/*
 * Relays the parsed payload, tagged with the name "gameMessage", to the web view's controller
 * through providerJsBridgeData. It never answers through the callback, and it silently drops the
 * message when the JSON is invalid or no controller is available.
 */
package com.xd.intl.web.function

import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

internal class GameMessageWebFunction : IWebFunction {

    override fun getName(): String {
        return TAG
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        TDSLogger.i("Web bridge callFunction name $TAG \n with data: $data ")
        kotlin.runCatching {
            JSONObject(data)
        }.onSuccess {
            webView.providerWebViewController()
                ?.providerJsBridgeData(getName(), it)
        }
    }

    companion object {
        const val TAG = "gameMessage"
    }
}
