package com.xd.intl.common.utils

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.xd.intl.common.XDConfig

/**
 * The SDK configuration: the one handed to init, else assets/XDConfig.json.
 */
class XDConfigManager private constructor() {
    var xdConfig: XDConfig? = null
        private set

    /** Loads the configuration, then calls [onLoaded] on the main thread, also when loading failed. */
    fun init(activity: Activity, config: XDConfig?, onLoaded: () -> Unit) {
        xdConfig = config ?: runCatching {
            activity.assets.open(CONFIG_FILE).bufferedReader().use { it.readText() }
        }.onFailure {
            TDSLogger.e("read $CONFIG_FILE error: ${it.message}")
        }.getOrNull()?.let { GsonUtils.json2Obj(it, XDConfig::class.java) }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onLoaded()
        } else {
            Handler(Looper.getMainLooper()).post(onLoaded)
        }
    }

    /** The session's region, else the device's own country. */
    fun getCountryOrRegion(): String? =
        CurrentSessionDataManager.getInstance().getCurrentRegionInfo()?.countryCode
            ?: LocationUtils.getLocalLocationParam(LifeUtil.getApp()).countryCode

    fun isRegionTypeCN(): Boolean = xdConfig?.regionType.equals("CN", ignoreCase = true)

    companion object {
        const val CONFIG_FILE = "XDConfig.json"
        private val INSTANCE by lazy { XDConfigManager() }

        @JvmStatic
        fun getInstance(): XDConfigManager = INSTANCE
    }
}
