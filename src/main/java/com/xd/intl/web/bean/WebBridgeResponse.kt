package com.xd.intl.web.bean

/**
 * What a bridge function answers: a code, a message and data.
 */
sealed class WebBridgeResponse(val code: Int, val msg: String, val data: Any?) {
    class Success(data: Any? = null) : WebBridgeResponse(0, "success", data)

    class Failed(params: Any? = null, msg: String) : WebBridgeResponse(-1, msg, params)

    class NotFound(msg: String) : WebBridgeResponse(404, msg, null)
}
