/*
 * Turns a sign-in outcome into one WebBridgeResponse passed to the page's callback.
 */
package com.xd.intl.web.function

import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction

/**
 * Hands the account module's sign-in result for [type] to the page.
 */
class ThirdLoginCallback(private val callbackFunction: CallbackFunction, private val type: LoginEntryType?) {

    fun onSuccess(user: Any?) {
        // A null type sends loginEntryType as null; user is passed through as given.
        callbackFunction.callback(WebBridgeResponse.Success(mapOf("loginEntryType" to type?.name, "user" to user)))
    }

    fun onFailure(msg: String) {
        // Code -1 with the message and no data.
        callbackFunction.callback(WebBridgeResponse.Failed(msg = msg))
    }
}
