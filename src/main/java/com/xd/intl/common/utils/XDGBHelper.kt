/*
 * Forwards the host's onCreate, and its init with the activity and channel, to the DouYin GB SDK
 * through one lazily made instance. On a successful init result it registers the activity as the
 * game activity and marks the game active.
 */
package com.xd.intl.common.utils

import android.app.Activity
import android.content.Context
import com.xd.sdk.wrapper.gb.douyin.IInitResultCallback
import com.xd.sdk.wrapper.gb.douyin.utils.DYGBSDKHelper

/**
 * Starts the DouYin GB SDK with the game and hands it the game activity once it is up.
 */
class XDGBHelper private constructor() {

    fun onCreate(context: Context) {
        DYGBSDKHelper.onCreate(context)
    }

    fun init(activity: Activity, channel: String?) {
        DYGBSDKHelper.init(activity, channel, object : IInitResultCallback {
            override fun onResult(initResult: Any?) {
                // Any result that is not a successful Kotlin Result, including null or an object
                // of another type, is only logged as a warning.
                if (initResult is Result<*> && initResult.isSuccess) {
                    DYGBSDKHelper.setGameActivity(activity)
                    DYGBSDKHelper.onGameActive()
                } else {
                    TDSLogger.w("GB SDK init failed: $initResult")
                }
            }
        })
    }

    companion object {
        private val INSTANCE by lazy { XDGBHelper() }

        @JvmStatic
        fun getInstance(): XDGBHelper = INSTANCE
    }
}
