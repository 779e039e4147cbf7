/*
 * Handles the "bind" bridge call. It resolves a LoginEntryType from the payload's loginEntryType
 * name and calls bindByType on the XDAccount service looked up through IscServiceManager, passing
 * a ThirdBindCallback that wraps the bridge callback. Any exception during parsing, lookup or
 * dispatch is returned to the page as a Failed response with success=false and the exception
 * message, or "bind failed" when the message is null.
 */
package com.xd.intl.web.function

import com.tds.common.isc.IscServiceManager
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

class ThirdBindWebFunction : IWebFunction {
    override fun getName(): String = "bind"

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        TDSLogger.i("Web bridge callFunction name $name \n with data: $data ")
        kotlin.runCatching {
            val jsonObject = JSONObject(data)
            val loginEntryTypeName = jsonObject.optString("loginEntryType")
            // The name is passed on unchecked, so how an empty or unknown name maps is left to
            // getLoginEntryTypeByName.
            val loginEntryType = LoginEntryType.getLoginEntryTypeByName(loginEntryTypeName)
            IscServiceManager.service("XDAccount").method("bindByType")
                .call(loginEntryType, ThirdBindCallback(callbackFunction))
        }.onFailure {
            callbackFunction.callback(
                WebBridgeResponse.Failed(
                    params = mapOf("success" to false),
                    msg = it.message ?: "bind failed"
                )
            )
        }
    }
}
