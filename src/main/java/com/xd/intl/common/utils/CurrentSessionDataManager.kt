package com.xd.intl.common.utils

import com.xd.intl.common.bean.XDGRegionInfo

/**
 * State of the running session. A region from the backend's IP lookup is also cached for offline
 * launches.
 */
class CurrentSessionDataManager private constructor() {
    private var currentRegionInfo: XDGRegionInfo? = null

    fun getCurrentRegionInfo(): XDGRegionInfo? = currentRegionInfo

    fun setCurrentRegionInfo(regionInfo: XDGRegionInfo?) {
        currentRegionInfo = regionInfo
        if (regionInfo?.locationInfoType == "ip") {
            LocalCacheManager.saveRegionInfoCache(regionInfo)
        }
    }

    companion object {
        private val INSTANCE by lazy { CurrentSessionDataManager() }

        @JvmStatic
        fun getInstance(): CurrentSessionDataManager = INSTANCE
    }
}
