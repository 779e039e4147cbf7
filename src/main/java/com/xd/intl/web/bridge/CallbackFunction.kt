package com.xd.intl.web.bridge

/**
 * Answers one bridge call of the page.
 */
interface CallbackFunction {
    fun onCallback(result: Any?)

    fun callback(result: Any?) = onCallback(result)
}
