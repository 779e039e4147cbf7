/*
 * Fetches the current user from the "XDAccount" service's "getUser" method through
 * IscServiceManager and forwards what it delivers as a success response. It refuses with "sdk not
 * initialized" before initialisation. An exception thrown while setting up the call becomes a
 * failure carrying its message, or "getUserInfo failed" when there is none.
 */
package com.xd.intl.web.function

import com.tds.common.isc.IscServiceManager
import com.xd.intl.common.XDGSDK
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction

internal class GetUserInfoWebFunction : IWebFunction {

    override fun getName(): String {
        return "getUserInfo"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        TDSLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        if (!XDGSDK.isInitialized()) {
            callbackFunction.callback(WebBridgeResponse.Failed(null, "sdk not initialized"))
            return
        }
        kotlin.runCatching {
            // Ask the account module for the current user through the ISC service bridge
            IscServiceManager.service("XDAccount")
                .method("getUser")
                .call { user ->
                    callbackFunction.callback(WebBridgeResponse.Success(user))
                }
        }.onFailure {
            callbackFunction.callback(
                WebBridgeResponse.Failed(msg = it.message ?: "getUserInfo failed")
            )
        }
    }
}
