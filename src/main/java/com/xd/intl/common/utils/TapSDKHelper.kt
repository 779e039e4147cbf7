/*
 * Holds the session's TapTap language, config and channel in fields that only these setters write;
 * language stays -1 until setupTapSDKLanguage is called.
 */
package com.xd.intl.common.utils

import android.app.Activity
import com.xd.intl.common.entities.TapSdkConfig

/**
 * Keeps the TapTap settings of the session: language, config and install channel.
 */
object TapSDKHelper {
    @JvmStatic
    var language: Int = -1
        private set

    @JvmStatic
    var tapSdkConfig: TapSdkConfig? = null
        private set

    @JvmStatic
    var channel: String? = null
        private set

    @JvmStatic
    fun setupTapSDKLanguage(lang: Int) {
        language = lang
    }

    @JvmStatic
    fun initTapSDK(activity: Activity, config: TapSdkConfig?, channel: String?) {
        // Each call overwrites the earlier config and channel; a null config logs its device
        // properties as "null".
        tapSdkConfig = config
        this.channel = channel
        TDSLogger.i("TapSDK config kept, channel: $channel, device properties: ${config?.tapDBConfig?.deviceLoginProperties}")
    }
}
