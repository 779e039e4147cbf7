/*
 * Device parameters exist only after initAfterAgreementAgreed builds the loader. Until then
 * getArgumentsLoader returns null and CommonQueriesRewriteInterceptor adds nothing. The loader
 * reads device values once. convertToHeadMap merges them with values read per call: client id,
 * language, locale country, time zone and time.
 */
package com.xd.intl.common.net

import android.os.Build
import com.xd.intl.common.base.Lang
import com.xd.intl.common.utils.DeviceUtils
import com.xd.intl.common.utils.GUIDHelper
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.XDConfigManager
import java.util.TimeZone

/**
 * The parameters every request and web page gets: app, device and SDK. Device data is read only
 * once the agreement is accepted; before that there are none.
 */
class CommonParameterManager private constructor() {
    private var argumentsLoader: ArgumentsLoader? = null

    /**
     * Each call builds a new loader, which reads the device values again.
     */
    fun initAfterAgreementAgreed() {
        argumentsLoader = ArgumentsLoader()
    }

    fun getArgumentsLoader(): ArgumentsLoader? = argumentsLoader

    class ArgumentsLoader internal constructor() {
        private val app = LifeUtil.getApp()
        /**
         * Read once when the loader is built, so an app update or resolution change shows only in
         * a new loader. The keys don't overlap the per-call keys. The time is sent in seconds:
         * 1700000000123 ms becomes "1700000000".
         */
        private val fixed = mapOf(
            "did" to GUIDHelper.guid,
            "pt" to "Android",
            "os" to DeviceUtils.getOSVersion(),
            "brand" to DeviceUtils.getDeviceName(),
            "mod" to (Build.MODEL ?: ""),
            "app_ver" to DeviceUtils.getPackageVersion(app),
            "app_ver_code" to DeviceUtils.getPackageVersionCode(app).toString(),
            "sdk_ver" to "6.23.13",
            "res" to DeviceUtils.getScreenResolution(app)
        )

        /** The parameters as of [time] (ms, server clock). */
        fun convertToHeadMap(time: Long): Map<String, String> = fixed + mapOf(
            "client_id" to XDConfigManager.getInstance().xdConfig?.clientId.orEmpty(),
            "lang" to Lang.langToSimpleLocal(Res.lang),
            "loc" to (app.resources.configuration.locales[0].country ?: ""),
            "tz" to TimeZone.getDefault().id,
            "time" to (time / 1000).toString()
        )
    }

    companion object {
        private val INSTANCE by lazy { CommonParameterManager() }

        @JvmStatic
        fun getInstance(): CommonParameterManager = INSTANCE
    }
}
