/*
 * Treats a null, finishing or destroyed activity as not alive.
 */
package com.xd.intl.common.utils

import android.app.Activity

object ActivityUtils {
    @JvmStatic
    fun isActivityNotAlive(activity: Activity?): Boolean =
        activity == null || activity.isFinishing || activity.isDestroyed
}
