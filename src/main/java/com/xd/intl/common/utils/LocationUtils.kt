package com.xd.intl.common.utils

import android.content.Context
import com.xd.intl.common.bean.XDGRegionInfo
import java.util.TimeZone

object LocationUtils {
    /** The region as the device's own locale and time zone give it. */
    @JvmStatic
    fun getLocalLocationParam(context: Context): XDGRegionInfo {
        val locale = context.resources.configuration.locales[0]
        return XDGRegionInfo(
            countryCode = locale.country,
            city = "",
            timeZone = TimeZone.getDefault().id,
            locationInfoType = "local"
        )
    }
}
