/*
 * Sends game tracking calls to two places: the SDK's event log through CloudLogHelper and the
 * ad-attribution SDKs through ADsSdkHelper. User and role calls map to fixed ad action types,
 * while named events reach both places as custom events. The id given to setAFCustomerId is added
 * to the log entry of every later named event, so it must be set before the events that should
 * carry it.
 */
package com.xd.intl.common.tracker

import com.xd.ads.subpkg.constant.XDADsActionType
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.tracker.ads.ADsSdkHelper
import com.xd.intl.common.tracker.aliyun.CloudLogHelper
import com.xd.intl.common.utils.TDSLogger
import org.json.JSONObject

/**
 * Sends the game's tracking to the ad-attribution SDKs and to the SDK's event log.
 */
class XDGTrackerManager private constructor() {
    /**
     * Stays null until setAFCustomerId runs, and is then logged with each trackEvent.
     */
    private var customerId: String? = null

    fun init() {
        TDSLogger.i("tracker ready")
    }

    fun trackUser(userId: String?) {
        if (userId.isNullOrEmpty()) {
            TDSLogger.w("trackUser: userId is empty")
            return
        }
        CloudLogHelper.log("track_user", mapOf("user_id" to userId))
        ADsSdkHelper.trackEvent(XDADsActionType.USER_UNIQUE_ID, JSONObject().put("userUniqueID", userId))
    }

    /** Tracks the signed-in user. */
    fun trackUser() {
        trackUser(GlobalUserStore.getCurrentXDUser()?.id)
    }

    fun trackUser(roleId: String?, roleName: String?, serverId: String?, level: Int) {
        CloudLogHelper.log(
            "track_role",
            mapOf("role_id" to roleId, "role_name" to roleName, "server_id" to serverId, "level" to level)
        )
        ADsSdkHelper.trackEvent(XDADsActionType.UPDATE_LEVEL, JSONObject().put("level", level))
    }

    fun setAFCustomerId(id: String?) {
        customerId = id
        CloudLogHelper.log("set_customer_id", mapOf("customer_id" to id))
    }

    fun trackEvent(name: String?) {
        trackEvent(name, emptyMap())
    }

    fun trackEvent(name: String?, map: Map<String, Any>) {
        if (name.isNullOrEmpty()) {
            TDSLogger.w("trackEvent: event name is empty")
            return
        }
        // The customer id goes only into the event-log copy; the ad SDKs get just the caller's map
        // as JSON.
        CloudLogHelper.log(name, map + ("customer_id" to customerId))
        ADsSdkHelper.trackCustomEvent(name, JSONObject(map))
    }

    fun eventCompletedTutorial() = trackEvent("complete_tutorial")

    fun eventCreateRole() = trackEvent("create_role")

    fun trackAchievement() = trackEvent("achievement")

    companion object {
        private val INSTANCE by lazy { XDGTrackerManager() }

        @JvmStatic
        fun getInstance(): XDGTrackerManager = INSTANCE
    }
}
