package com.xd.intl.common.utils

import com.xd.intl.common.bean.XDGRegionInfo

/**
 * Values the SDK keeps between launches.
 */
object LocalCacheManager {
    private const val SP_NAME = "xd_local_cache"
    private const val KEY_FIRST_LAUNCH_TIME = "game_launch_time_first"
    private const val KEY_REGION_INFO = "region_info"
    private const val KEY_PAY_TYPE = "user_selected_pay_type"

    private fun sp() = SP.getSP(SP_NAME)

    /** Records the time of the game's first launch; later launches keep it. */
    @JvmStatic
    fun initGameLaunchTimeFirst() {
        if (sp().getString(KEY_FIRST_LAUNCH_TIME, null) == null) {
            sp().putString(KEY_FIRST_LAUNCH_TIME, System.currentTimeMillis().toString())
        }
    }

    @JvmStatic
    fun saveRegionInfoCache(regionInfo: XDGRegionInfo) {
        sp().putString(KEY_REGION_INFO, GsonUtils.obj2Json(regionInfo))
    }

    @JvmStatic
    fun getRegionInfoCache(): XDGRegionInfo? =
        GsonUtils.json2Obj(sp().getString(KEY_REGION_INFO, null), XDGRegionInfo::class.java)

    /** The pay type ("Alipay", "WeChatPay") of the player's last order. */
    @JvmStatic
    fun saveUserSelectedPayType(payType: String) {
        sp().putString(KEY_PAY_TYPE, payType)
    }

    @JvmStatic
    fun getLastUserSelectedPayType(): String? = sp().getString(KEY_PAY_TYPE, null)
}
