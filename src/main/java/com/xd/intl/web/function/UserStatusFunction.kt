/*
 * Handles the "registerUserStatusListener" bridge call. It fetches the user status change callback
 * from the XDAccount service and invokes it with the userStatus and message fields of the payload.
 */
package com.xd.intl.web.function

import com.tds.common.isc.IscServiceManager
import com.xd.intl.common.callback.XDGUserStatusChangeCallback
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

class UserStatusFunction : IWebFunction {
    companion object {
        const val TAG = "registerUserStatusListener"
    }

    override fun getName(): String = TAG

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        TDSLogger.i("Web bridge callFunction name $name \n with data: $data ")
        // The lookup runs on every call. If it throws, or the result is not an
        // XDGUserStatusChangeCallback, the failure is logged and service stays null.
        val service = kotlin.runCatching {
            IscServiceManager.service("XDAccount")
                .method("getUserStatusChangeCallback").call() as XDGUserStatusChangeCallback?
        }.onFailure { TDSLogger.w("get user status callback failed: ${it.message}") }.getOrNull()
        // A missing or non-numeric userStatus becomes 0 through optInt. The payload is parsed even
        // when service is null, in which case nothing is invoked.
        kotlin.runCatching { JSONObject(data) }.onSuccess { jsonObject ->
            val userStatus = jsonObject.optInt("userStatus")
            val message = jsonObject.optString("message")
            service?.userStatusChange(userStatus, message)
        }
    }
}
