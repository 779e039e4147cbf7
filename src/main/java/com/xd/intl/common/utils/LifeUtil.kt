/*
 * Holds the Application taken from an activity; getApp throws until init has run.
 */
package com.xd.intl.common.utils

import android.app.Activity
import android.app.Application

object LifeUtil {
    private lateinit var app: Application

    @JvmStatic
    fun init(activity: Activity) {
        app = activity.application
    }

    @JvmStatic
    fun getApp(): Application = app
}
