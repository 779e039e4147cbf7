package com.xd.intl.common.utils

import android.util.Log

object EnvHelper {
    /** Verbose SDK logging: `adb shell setprop log.tag.TDSLog DEBUG`. */
    @JvmStatic
    fun isLogDebuggable(): Boolean = Log.isLoggable(TDSLogger.TAG, Log.DEBUG)
}
