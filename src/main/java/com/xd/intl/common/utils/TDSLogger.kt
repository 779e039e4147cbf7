/*
 * Writes SDK messages to Logcat under one tag at debug, info, warning or error level; a null
 * message is logged as the text "null".
 */
package com.xd.intl.common.utils

import android.util.Log

object TDSLogger {
    const val TAG = "TDSLog"

    @JvmStatic
    fun d(msg: String?) {
        Log.d(TAG, msg.toString())
    }

    @JvmStatic
    fun i(msg: String?) {
        Log.i(TAG, msg.toString())
    }

    @JvmStatic
    fun w(msg: String?) {
        Log.w(TAG, msg.toString())
    }

    @JvmStatic
    fun e(msg: String?) {
        Log.e(TAG, msg.toString())
    }
}
