/*
 * Turns a bind outcome into one WebBridgeResponse passed to the page's callback.
 */
package com.xd.intl.web.function

import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction

/**
 * Hands the account module's bind result to the page.
 */
class ThirdBindCallback(private val callbackFunction: CallbackFunction) {

    fun onSuccess() {
        callbackFunction.callback(WebBridgeResponse.Success(mapOf("success" to true)))
    }

    fun onFailure(msg: String) {
        // Failure still carries success false in its data, beside code -1 and the message.
        callbackFunction.callback(WebBridgeResponse.Failed(params = mapOf("success" to false), msg = msg))
    }
}
