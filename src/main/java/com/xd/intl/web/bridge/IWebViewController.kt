package com.xd.intl.web.bridge

import org.json.JSONObject

/**
 * The UI hosting a bridge page: applies what the page asks for by function name.
 */
interface IWebViewController {
    fun providerJsBridgeData(functionName: String, data: JSONObject)
}
