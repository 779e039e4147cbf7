package com.xd.intl.common.utils

import android.util.Log

/**
 * Developer switches: `adb shell setprop log.tag.XDD4M DEBUG` turns them on.
 */
object D4MUtils {
    /** Upload the running configuration after init and toast the outcome. */
    val configUploadEnable: Boolean
        get() = Log.isLoggable("XDD4M", Log.DEBUG)
}
