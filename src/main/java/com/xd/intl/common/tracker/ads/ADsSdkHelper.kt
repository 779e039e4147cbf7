/*
 * Starts whichever of the GDT and TT ad SDKs the loaded config describes, and sends events only to
 * those whose init returned true. initADsSDK must run before any tracking, because until then both
 * flags are false and every track call does nothing.
 */
package com.xd.intl.common.tracker.ads

import android.app.Activity
import com.xd.ads.subpkg.XDADsCallback
import com.xd.ads.subpkg.constant.XDADsActionType
import com.xd.ads.subpkg.thirdlog.GDTSdkHelper
import com.xd.ads.subpkg.thirdlog.TTSdkHelper
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.common.utils.XDConfigManager
import org.json.JSONObject

/**
 * Starts the ad-attribution SDKs that XDConfig.json configures (GDT, TT) and sends them events.
 */
object ADsSdkHelper {
    /**
     * Holds each SDK's init result; a missing config block leaves the flag false.
     */
    private var gdtEnabled = false
    private var ttEnabled = false

    @JvmStatic
    fun initADsSDK(activity: Activity) {
        val config = XDConfigManager.getInstance().xdConfig
        val callback = object : XDADsCallback {
            override fun onError(code: Int, msg: String?) {
                TDSLogger.w("ads error $code: $msg")
            }
        }
        // Both SDKs share one callback, which only logs their errors.
        config?.gdtConfig?.let {
            GDTSdkHelper.setXdaDsCallback(callback)
            gdtEnabled = GDTSdkHelper.init(activity, it.userActionSetId, it.appSecretKey)
        }
        config?.ttConfig?.let {
            TTSdkHelper.setXdaDsCallback(callback)
            ttEnabled = TTSdkHelper.init(activity, it.appName, it.channel, it.appId)
        }
    }

    /** The attribution click id: TT's when TT runs, else GDT's, else "". */
    @JvmStatic
    fun getClickId(activity: Activity): String? = when {
        // TT wins when both SDKs started; with neither, the result is an empty string, not null.
        ttEnabled -> TTSdkHelper.getClickId(activity)
        gdtEnabled -> GDTSdkHelper.getClickId(activity)
        else -> ""
    }

    /** The install channel the ad config gives; null without one. */
    @JvmStatic
    fun getChannelName(activity: Activity): String? =
        XDConfigManager.getInstance().xdConfig?.ttConfig?.channel.takeIf { ttEnabled }

    @JvmStatic
    fun trackEvent(type: XDADsActionType, params: JSONObject) {
        // Each SDK is checked against its own flag, so both can get the same event.
        if (gdtEnabled) GDTSdkHelper.trackEvent(type, params)
        if (ttEnabled) TTSdkHelper.trackEvent(type, params)
    }

    @JvmStatic
    fun trackCustomEvent(name: String, params: JSONObject) {
        if (gdtEnabled) GDTSdkHelper.onCustomEvent(name, params)
        if (ttEnabled) TTSdkHelper.onCustomEvent(name, params)
    }
}
