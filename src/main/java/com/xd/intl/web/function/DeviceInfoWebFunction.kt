/*
 * Answers the page with the common request parameters, converted through convertToHeadMap with the
 * calibrated server time, and fails at once when the SDK has not been initialised.
 */
package com.xd.intl.web.function

import com.xd.intl.common.XDGSDK
import com.xd.intl.common.net.CommonParameterManager
import com.xd.intl.common.utils.ServerTimeManager
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction

internal class DeviceInfoWebFunction : IWebFunction {

    override fun getName(): String {
        return "getDeviceInfo"
    }


    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        TDSLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        if (!XDGSDK.isInitialized()) {
            callbackFunction.callback(WebBridgeResponse.Failed(null, "sdk not initialized"))
            return
        }
        // When no arguments loader is available, the page still gets a success response, with an
        // empty string as its data rather than a failure.
        val device = CommonParameterManager.getInstance().getArgumentsLoader()
            ?.convertToHeadMap(ServerTimeManager.getInstance().calibrationTime)
            ?: ""
        callbackFunction.callback(WebBridgeResponse.Success(data = device))
    }
}
