package com.xd.intl.web.bridge

/**
 * Receives the page's answer to a handler call from native code.
 */
interface WebBridgeCallback {
    fun onResult(result: String)
}
