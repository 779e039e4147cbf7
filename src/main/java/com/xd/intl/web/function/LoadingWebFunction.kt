/*
 * Shows or hides the shared loading indicator at the page's request, optionally for a given
 * duration in seconds; it never invokes the callback and ignores payloads that are not valid JSON.
 */
package com.xd.intl.web.function

import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.common.widget.TDSToastManager
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

internal class LoadingWebFunction : IWebFunction {

    override fun getName(): String {
        return "loading"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        TDSLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        kotlin.runCatching {
            JSONObject(data)
        }.onSuccess {
            val isShow = it.optBoolean("show")
            // An absent duration defaults to -1, so zero, negative or missing values show the
            // indicator with no duration argument. For example, {"show":true,"duration":3} passes
            // 3000.
            val duration = it.optInt("duration", -1)
            if (isShow) {
                if (duration > 0) {
                    // duration is given in seconds
                    TDSToastManager.instance().showLoading(webView.providerActivity(), duration * 1000)
                } else {
                    TDSToastManager.instance().showLoading(webView.providerActivity())
                }
            } else {
                // A missing "show" reads as false, so a payload without it dismisses the
                // indicator.
                TDSToastManager.instance().dismiss()
            }
        }
    }
}
