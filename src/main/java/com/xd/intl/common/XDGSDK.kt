package com.xd.intl.common

import android.app.Activity

import com.xd.intl.common.bean.XDGAgreement
import com.xd.intl.common.bean.XDGRegionInfo
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.callback.IExitCallback
import com.xd.intl.common.callback.WebActionCallback
import com.xd.intl.common.callback.XDGCaptchaResultCallback
import com.xd.intl.common.callback.XDGInitCallback

/**
 * Xd SDK Interface
 */
object XDGSDK {

    /**
     * Initialize xd sdk, should be called before other interfaces
     *
     * @param activity Context of the activity
     * @param callback Callback for SDK initialization
     */
    @JvmStatic
    fun init(activity: Activity?, callback: XDGInitCallback?) {
        // Nothing here checks whether init already ran or in what order calls arrive. The activity
        // and callback are forwarded unchanged, null included, so the core instance decides how to
        // handle them.
        XDCommonCore.getInstance().init(activity, callback)
    }

    /**
     * Initialize xd sdk, should be called before other interfaces
     *
     * @param activity Context of the activity
     * @param xdConfig XDConfig - SDK Configuration
     * @param callback Callback for SDK initialization
     */
    @JvmStatic
    fun initWithConfig(activity: Activity?, xdConfig: XDConfig?, callback: XDGInitCallback?) {
        // Same path as init but with an explicit configuration. A null xdConfig is passed through
        // as-is rather than replaced with a default, so the core instance defines what a missing
        // configuration does.
        XDCommonCore.getInstance().initWithConfig(activity, xdConfig, callback)
    }

    /**
     * Check SDK is Initialized
     *
     * @return isInitialized: true, SDK is Initialized, false, SDK not Initialized yet
     */
    @JvmStatic
    fun isInitialized(): Boolean = XDCommonCore.getInstance().isInitialized()

    /**
     * Set Language Type - LanguageUtil.LANGUAGE_XXX
     *
     * @param lang
     */
    @JvmStatic
    fun setLanguage(lang: Int) = XDCommonCore.getInstance().setLanguage(lang)

    /**
     * Report the role of the player who is playing
     *
     * @param serverId The server ID of the player who is playing
     * @param roleId The role ID of the player who is playing
     * @param roleName The role name of the player who is playing
     */
    @JvmStatic
    fun report(serverId: String?, roleId: String?, roleName: String?) = XDCommonCore.getInstance()
        .report(serverId, roleId, roleName)

    /**
     * Track the role of the player who is playing, e.g. when entering the game or leveling up.
     *
     * @param serverId The server ID of the player who is playing
     * @param roleId The role ID of the player who is playing
     * @param roleName The role name of the player who is playing
     * @param level The level of players who are playing
     */
    @JvmStatic
    fun trackRole(serverId: String?, roleId: String?, roleName: String?, level: Int) =
        XDCommonCore.getInstance().trackRole(serverId, roleId, roleName, level)

    /**
     * Track the current user.
     */
    @JvmStatic
    fun trackUser() = XDCommonCore.getInstance().trackUser()

    /**
     * Track the current user.
     *
     * @param userId User ID of the game
     */
    @JvmStatic
    fun trackUser(userId: String?) = XDCommonCore.getInstance().trackUser(userId)

    /**
     * Track an event with extra parameters. A null map is sent as an empty map.
     *
     * @param eventName
     * @param eventsMap
     */
    @JvmStatic
    fun trackEvent(eventName: String?, eventsMap: Map<String, Any>?) = XDCommonCore.getInstance().trackEvent(eventName, eventsMap ?: emptyMap())

    /**
     * Set the AppsFlyer customer id
     *
     * @param customerId
     */
    @JvmStatic
    fun setAFCustomerId(customerId: String?) = XDCommonCore.getInstance().setAFCustomerId(customerId)

    /**
     * Track an event
     *
     * @param eventName
     */
    @JvmStatic
    fun trackEvent(eventName: String?) {
        // This overload forwards to the single-argument core method. It does not reuse the
        // two-argument path with an empty map, so the core may treat "no parameters" differently
        // from an empty parameter map.
        XDCommonCore.getInstance().trackEvent(eventName)
    }

    /**
     * Track that the tutorial was completed.
     */
    @JvmStatic
    fun eventCompletedTutorial() = XDCommonCore.getInstance().eventCompletedTutorial()

    /**
     * Track that a role was created.
     */
    @JvmStatic
    fun eventCreateRole() = XDCommonCore.getInstance().eventCreateRole()

    /**
     * Track an achievement.
     */
    @JvmStatic
    fun trackAchievement() = XDCommonCore.getInstance().trackAchievement()

    /**
     * Enable or Disable Current User Push Service
     *
     * @param enable
     */
    @JvmStatic
    fun setCurrentUserPushServiceEnable(enable: Boolean) = XDCommonCore.getInstance().setCurrentUserPushServiceEnable(enable)

    /**
     * Get Current User Push Service Enable Status
     *
     * @return enable
     */
    @JvmStatic
    fun isCurrentUserPushServiceEnable(): Boolean = XDCommonCore.getInstance().isCurrentUserPushServiceEnable()

    /**
     * Enable or Disable Current User Day Push Service
     *
     * @param enable
     */
    @JvmStatic
    fun setCurrentUserDayPushServiceEnable(enable: Boolean) = XDCommonCore.getInstance().setCurrentUserDayPushServiceEnable(enable)

    /**
     * Get Current User Day Push Service Enable Status
     *
     * @return enable
     */
    @JvmStatic
    fun isCurrentUserDayPushServiceEnable(): Boolean = XDCommonCore.getInstance().isCurrentUserDayPushServiceEnable()

    /**
     * Enable or Disable Current User Night Push Service
     *
     * @param enable
     */
    @JvmStatic
    fun setCurrentUserNightPushServiceEnable(enable: Boolean) = XDCommonCore.getInstance().setCurrentUserNightPushServiceEnable(enable)

    /**
     * Get Current User Night Push Service Enable Status
     *
     * @return enable
     */
    @JvmStatic
    fun isCurrentUserNightPushServiceEnable(): Boolean = XDCommonCore.getInstance().isCurrentUserNightPushServiceEnable()

    /**
     * Request a store review.
     */
    @JvmStatic
    fun storeReview() = XDCommonCore.getInstance().storeReview()

    /**
     * Get region info async
     *
     * @param callback
     */
    @JvmStatic
    fun getRegionInfo(callback: Callback<XDGRegionInfo>?) = XDCommonCore.getInstance().getRegionInfo(callback)

    /**
     * Always returns an empty list.
     */
    @Deprecated(message = "Deprecated since XDSDK 6.21.0", replaceWith = ReplaceWith(""))
    @JvmStatic
    fun getAgreementList(): List<XDGAgreement> = emptyList()

    /**
     * Show detail agreement content
     *
     * @param url
     */
    @JvmStatic
    fun showDetailAgreement(url: String?) = XDCommonCore.getInstance().showDetailAgreement(url)

    @JvmStatic
    fun setExitHandler(exitCallback: IExitCallback?) = XDCommonCore.getInstance().setExitHandler(exitCallback)

    /**
     * Async service, perform a net work validate
     *
     * @param activity
     * @param sceneId - sceneId of capcha validate
     * @param callback
     */
    @JvmStatic
    fun validateWithCaptcha(activity: Activity?, sceneId: String?, callback: XDGCaptchaResultCallback?) = XDCommonCore.getInstance().validateWithCaptcha(activity, sceneId, callback)

    /**
     * Open a web page in SDK
     *
     * @param activity
     * @param url
     * @param callback
     */
    @JvmStatic
    fun openWebPage(activity: Activity?, url: String?, callback: WebActionCallback?) = XDCommonCore.getInstance().openWebPage(activity, url, callback)

    /**
     * Takes no callback, so the outcome of the preload is never reported back through this call.
     * The activity and url are forwarded even when null.
     */
    @JvmStatic
    fun preloadWebPage(activity: Activity?, url: String?) = XDCommonCore.getInstance().preloadWebPage(activity, url)

    /**
     * Get SDK Version with build number
     *
     * @return SDK Versin Info
     */
    @JvmStatic
    fun getVersionName(): String = "6.23.13 ( 6023130 )"

}
