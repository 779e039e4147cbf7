/*
 * Forwards UI commands from the page to the web view's controller. Each of the four singleton
 * subclasses registers one bridge name, and the shared handler passes that name with the parsed
 * JSONObject to providerJsBridgeData. Invalid JSON or a missing controller drops the call, and no
 * callback is sent.
 */
package com.xd.intl.web.function

import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

/**
 * The private constructor limits the set of UI bridge names to the objects declared inside this
 * class.
 */
sealed class UiWebFunction private constructor(private val functionName: String) : IWebFunction {
    override fun getName(): String = functionName

    override fun handler(
        webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction
    ) {
        TDSLogger.i("Web bridge callFunction name $name \n with data: $data ")
        val result = runCatching { JSONObject(data) }
        if (result.isSuccess) {
            val jsonObj = result.getOrThrow()
            val iWebViewController = webView.providerWebViewController()
            iWebViewController?.providerJsBridgeData(functionName, jsonObj)
        }
    }

    object CloseButtonWebFunction : UiWebFunction("closeButton")

    object NavigationWebFunction : UiWebFunction("navigation")

    object BackgroundColorWebFunction : UiWebFunction("backgroundColor")

    object ClosePageWebFunction : UiWebFunction("closePage")
}
