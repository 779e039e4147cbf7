package com.xd.intl.common.utils

import android.app.Activity

object NotchUtils {
    /**
     * Depth of the display cutout in px: 0 without one, -1 while the window is not attached yet.
     */
    @JvmStatic
    fun getNotchHeight(activity: Activity): Int {
        val insets = activity.window?.decorView?.rootWindowInsets ?: return -1
        val cutout = insets.displayCutout ?: return 0
        return maxOf(cutout.safeInsetTop, cutout.safeInsetBottom, cutout.safeInsetLeft, cutout.safeInsetRight)
    }
}
