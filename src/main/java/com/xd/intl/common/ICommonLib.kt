/*
 * Declares the contract for the common SDK layer: initialization with or without an XDConfig,
 * language selection, role, user and event tracking, per-user push switches (overall, day and
 * night), store review, async region lookup, agreement display, exit handling, captcha validation
 * and in-SDK web pages. XDGSDK exposes static methods with the same names and parameters, each
 * forwarding to one shared core instance obtained through getInstance().
 */
package com.xd.intl.common

import android.app.Activity

import com.xd.intl.common.bean.XDGRegionInfo
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.callback.IExitCallback
import com.xd.intl.common.callback.WebActionCallback
import com.xd.intl.common.callback.XDGCaptchaResultCallback
import com.xd.intl.common.callback.XDGInitCallback

interface ICommonLib {
    fun init(activity: Activity?, callback: XDGInitCallback?)

    fun initWithConfig(activity: Activity?, xdConfig: XDConfig?, callback: XDGInitCallback?)

    fun isInitialized(): Boolean

    fun setLanguage(lang: Int)

    fun report(serverId: String?, roleId: String?, roleName: String?)

    fun trackRole(serverId: String?, roleId: String?, roleName: String?, level: Int)

    fun trackUser()

    fun trackUser(userId: String?)

    fun trackEvent(eventName: String?)

    /**
     * Unlike the other parameters here, the map is non-null, so a caller holding a nullable map
     * must substitute one; XDGSDK passes an empty map when given null.
     */
    fun trackEvent(eventName: String?, eventsMap: Map<String, Any>)

    fun setAFCustomerId(customerId: String?)

    fun eventCompletedTutorial()

    fun eventCreateRole()

    fun trackAchievement()

    fun setCurrentUserPushServiceEnable(enable: Boolean)

    fun isCurrentUserPushServiceEnable(): Boolean

    fun setCurrentUserDayPushServiceEnable(enable: Boolean)

    fun isCurrentUserDayPushServiceEnable(): Boolean

    fun setCurrentUserNightPushServiceEnable(enable: Boolean)

    fun isCurrentUserNightPushServiceEnable(): Boolean

    fun storeReview()

    fun getRegionInfo(callback: Callback<XDGRegionInfo>?)

    fun showDetailAgreement(url: String?)

    fun setExitHandler(exitCallback: IExitCallback?)

    fun validateWithCaptcha(activity: Activity?, sceneId: String?, callback: XDGCaptchaResultCallback?)

    fun openWebPage(activity: Activity?, url: String?, callback: WebActionCallback?)

    fun preloadWebPage(activity: Activity?, url: String?)
}
