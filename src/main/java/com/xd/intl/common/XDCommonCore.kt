/*
 * Implements the common-library entry point as one lazily created instance that initializes the
 * SDK and then serves push-preference, tracking, report, store-review, region, web, captcha and
 * agreement calls. Initialization starts in sdkInit, which loads the configuration asynchronously,
 * sets up identity and user storage, and then runs the agreement check before
 * initAfterAgreementAgreed sets up ads, tracking, the optional modules named in manifest
 * meta-data, and the initialized flag. The activity given to init is held only weakly and is
 * reused by report, storeReview, showDetailAgreement and the config-upload toasts, so those show
 * nothing once it is collected. Network work runs on RxJava io threads, and its results are
 * delivered on the main thread.
 */
package com.xd.intl.common

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import com.tds.common.isc.IscException
import com.tds.common.isc.IscServiceManager
import com.xd.intl.common.base.AbstractSubscriber
import com.xd.intl.common.base.Lang
import com.xd.intl.common.base.NetRespObserver
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDGRegionInfo
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.callback.IExitCallback
import com.xd.intl.common.callback.OnNetReqResultListener
import com.xd.intl.common.callback.WebActionCallback
import com.xd.intl.common.callback.XDGCaptchaResultCallback
import com.xd.intl.common.callback.XDGInitCallback
import com.xd.intl.common.entities.UploadConfigWrapper
import com.xd.intl.common.firebase.FirebaseConfigManager
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.net.Api
import com.xd.intl.common.net.CommonParameterManager
import com.xd.intl.common.tracker.XDGTrackerManager
import com.xd.intl.common.tracker.ads.ADsSdkHelper
import com.xd.intl.common.tracker.aliyun.CloudLogHelper
import com.xd.intl.common.ui.CaptchaDialogFragment
import com.xd.intl.common.utils.ActivityUtils
import com.xd.intl.common.utils.AgreementManager
import com.xd.intl.common.utils.CheckClickHelper
import com.xd.intl.common.utils.CurrentSessionDataManager
import com.xd.intl.common.utils.D4MUtils
import com.xd.intl.common.utils.DeviceUtils
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.GUIDHelper
import com.xd.intl.common.utils.GoogleAdsIdUtils
import com.xd.intl.common.utils.HttpUtils
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.LocalCacheManager
import com.xd.intl.common.utils.LocationUtils
import com.xd.intl.common.utils.NetworkUtils
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.common.utils.TapSDKHelper
import com.xd.intl.common.utils.TencentApiUtils
import com.xd.intl.common.utils.ToastUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDGBHelper
import com.xd.intl.common.widget.ReportDialogFragment
import com.xd.intl.common.widget.TDSToastManager
import com.xd.intl.common.widget.WebViewDialogFragment
import com.xd.intl.web.WebRequest
import com.xd.intl.web.bean.WebParams
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import kotlin.LazyThreadSafetyMode
import org.json.JSONObject

/**
 * Because the constructor is private, the only instance comes from getInstance, so the fields
 * below hold process-wide state.
 */
class XDCommonCore private constructor() : ICommonLib {

    /**
     * Held weakly so the SDK does not keep a finished activity alive. sdkInit sets it only before
     * the initialized check passes, so after a successful init, later init calls never replace it.
     */
    private var mWeakRefActivity: WeakReference<Activity>? = null
    /**
     * Becomes true only at the end of initAfterAgreementAgreed, after a config with a non-empty
     * client id has loaded and the agreement check has continued. Nothing here resets it, so any
     * later init call is rejected.
     */
    private var initialized = false

    /**
     * Logs a warning whenever it returns false, so methods guarded by it leave a trace in the log
     * instead of returning silently.
     */
    override fun isInitialized(): Boolean {
        if (!initialized) {
            TDSLogger.w("SDK is not initialized")
        }
        return initialized
    }

    /**
     * Passes a null config to initWithConfig, so XDConfigManager.init receives null.
     */
    override fun init(activity: Activity?, callback: XDGInitCallback?) {
        initWithConfig(activity, null, callback)
    }

    /**
     * A null activity is reported as a failure through the callback and nothing else runs.
     * Otherwise the result arrives later from sdkInit, possibly after asynchronous config loading.
     */
    override fun initWithConfig(activity: Activity?, xdConfig: XDConfig?, callback: XDGInitCallback?) {
        if (activity == null) {
            callback?.initCallback(false, "param: activity can't be null")
            return
        }
        sdkInit(activity, xdConfig, callback)
    }

    /**
     * The same int code goes to both the string resources and the tap SDK helper; no range check
     * is made here.
     */
    override fun setLanguage(lang: Int) {
        Res.init(lang)
        TapSDKHelper.setupTapSDKLanguage(lang)
    }

    /**
     * Each push setter and getter below follows this pattern: it acts only when a current user
     * exists whose id is non-empty, and it keys the Firebase setting by that id. With no such
     * user, a setter does nothing.
     */
    override fun setCurrentUserPushServiceEnable(enable: Boolean) {
        GlobalUserStore.getCurrentXDUser()?.let {
            it.id?.takeIf { id -> id.isNotEmpty() }?.let {
                FirebaseConfigManager.getInstance().enableFirebaseMessage(it, enable)
            }
        }
    }

    /**
     * Returns false both when the user disabled the setting and when there is no logged-in user,
     * so false alone does not tell these cases apart.
     */
    override fun isCurrentUserPushServiceEnable(): Boolean {
        var isEnabled = false
        GlobalUserStore.getCurrentXDUser()?.let {
            it.id?.takeIf { id -> id.isNotEmpty() }?.let {
                isEnabled = FirebaseConfigManager.getInstance().isFirebaseMessageEnabled(it)
            }
        }
        return isEnabled
    }

    /**
     * This is the day variant of the per-user setting and keeps the same no-user rule.
     */
    override fun setCurrentUserDayPushServiceEnable(enable: Boolean) {
        GlobalUserStore.getCurrentXDUser()?.let {
            it.id?.takeIf { id -> id.isNotEmpty() }?.let {
                FirebaseConfigManager.getInstance().enableFirebaseKrDayMessage(it, enable)
            }
        }
    }

    override fun isCurrentUserDayPushServiceEnable(): Boolean {
        var isEnabled = false
        GlobalUserStore.getCurrentXDUser()?.let {
            it.id?.takeIf { id -> id.isNotEmpty() }?.let {
                isEnabled = FirebaseConfigManager.getInstance().isFirebaseKrDayMessageEnabled(it)
            }
        }
        return isEnabled
    }

    /**
     * This is the night variant; like the others, it is a no-op without a user id.
     */
    override fun setCurrentUserNightPushServiceEnable(enable: Boolean) {
        GlobalUserStore.getCurrentXDUser()?.let {
            it.id?.takeIf { id -> id.isNotEmpty() }?.let {
                FirebaseConfigManager.getInstance().enableFirebaseKrNightMessage(it, enable)
            }
        }
    }

    override fun isCurrentUserNightPushServiceEnable(): Boolean {
        var isEnabled = false
        GlobalUserStore.getCurrentXDUser()?.let {
            it.id?.takeIf { id -> id.isNotEmpty() }?.let {
                isEnabled = FirebaseConfigManager.getInstance().isFirebaseKrNightMessageEnabled(it)
            }
        }
        return isEnabled
    }

    /**
     * Builds a report URL from the configured reportUrl and opens it in a dialog on the weakly
     * held activity. It collects every known parameter, then drops any key that reportUrl does not
     * already declare as a query name. For example, a reportUrl whose query names only client_id
     * and role_id sends just those two values.
     */
    override fun report(serverId: String?, roleId: String?, roleName: String?) {
        // Returns at once when CheckClickHelper flags the call as a too-rapid repeat.
        if (CheckClickHelper.antiShakeClickWithTips()) return
        val xdConfig = XDConfigManager.getInstance().xdConfig
        if (xdConfig == null) {
            TDSLogger.e("Open report error: XDConfig is null")
            return
        }
        val reportUrl = xdConfig.reportUrl
        if (reportUrl.isNullOrEmpty()) {
            TDSLogger.e("Open report error: reportUrl is null or empty")
            return
        }
        // Any exception while parsing is logged and treated as a missing URI, which ends the
        // report below.
        val reportUri: Uri? = try {
            Uri.parse(XDConfigManager.getInstance().xdConfig?.reportUrl)
        } catch (e: Exception) {
            TDSLogger.e("report error: " + e.message)
            null
        }
        if (reportUri == null) {
            TDSLogger.e("Open report error: can't transform report url")
            return
        }

        val allParams = mutableMapOf<String, String>()
        xdConfig.clientId?.let {
            allParams["client_id"] = it
        }
        serverId?.let {
            allParams["server_id"] = it
        }
        roleId?.let {
            allParams["role_id"] = it
        }
        roleName?.let {
            allParams["role_name"] = it
        }
        XDConfigManager.getInstance().getCountryOrRegion()?.let {
            if (it.isNotEmpty()) {
                allParams["region"] = it
            }
        }
        // The token's kid is what gets sent as access_token.
        GlobalUserStore.getCurrentAccessToken()?.let {
            allParams["access_token"] = it.kid
        }
        // user_id is always put in the map, as an empty string when no user is logged in, though
        // the query filter below can still remove it.
        GlobalUserStore.getCurrentXDUser()?.id?.let {
            allParams["user_id"] = it
        } ?: let {
            allParams["user_id"] = ""
        }
        // Device and app details are added without checking their values; only the query filter
        // decides which of them are sent.
        allParams["sdk_ver"] = "6.23.13"
        allParams["sdk_lang"] = Lang.langToSimpleLocal(Res.lang)
        allParams["app_ver"] = DeviceUtils.getPackageVersion(LifeUtil.getApp())
        allParams["app_ver_code"] = DeviceUtils.getPackageVersionCode(LifeUtil.getApp()).toString()
        allParams["res"] = DeviceUtils.getScreenResolution(LifeUtil.getApp())
        allParams["cpu"] = DeviceUtils.getCpuInfo()
        allParams["mem"] = DeviceUtils.getTotalRAM()
        allParams["pt"] = "Android"
        allParams["os"] = DeviceUtils.getOSVersion()
        allParams["brand"] = DeviceUtils.getDeviceName()
        allParams["mod"] = Build.MODEL

        allParams["game_name"] = xdConfig.gameName ?: ""

        try {
            // Keep only the params that the report url declares as queries
            val uriQueryNames = reportUri.queryParameterNames
            // Removing through the iterator avoids the ConcurrentModificationException that
            // removing from the map inside a for loop would raise.
            val iterator = allParams.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                if (!uriQueryNames.contains(entry.key)) {
                    iterator.remove()
                }
            }
        } catch (e: UnsupportedOperationException) {
            // Uri.getQueryParameterNames throws this for an opaque URI. In that case the map stays
            // unfiltered, and every collected parameter goes into the URL.
            TDSLogger.w("check report queries error: ${e.message}")
        }
        // Only scheme, authority and path are copied, so the original query values are not carried
        // over; the filtered map passed to HttpUtils.buildUri supplies the parameters.
        val builder = Uri.Builder()
            .scheme(reportUri.scheme)
            .encodedAuthority(reportUri.encodedAuthority)
            .path(reportUri.path)
        val finalUri = HttpUtils.buildUri(builder.build(), allParams)
        TDSLogger.i("report url: $finalUri")
        // The title string is resolved through the weak activity. If that activity is gone, the
        // fragment manager lookup below yields null and no dialog is shown.
        val fragment = ReportDialogFragment.newInstance(
            Res.getStringValue(mWeakRefActivity?.get(), "tds_custom_service"),
            finalUri.toString()
        )
        if (!fragment.isAdded) {
            mWeakRefActivity?.get()?.fragmentManager?.also {
                fragment.show(it, WebViewDialogFragment.TAG)
            }
        }
    }

    override fun trackUser(userId: String?) {
        XDGTrackerManager.getInstance().trackUser(userId)
    }

    override fun trackUser() {
        XDGTrackerManager.getInstance().trackUser()
    }

    /**
     * The manager's trackUser takes roleId, roleName, serverId, level, a different order from this
     * method's serverId-first parameters.
     */
    override fun trackRole(serverId: String?, roleId: String?, roleName: String?, level: Int) {
        XDGTrackerManager.getInstance().trackUser(roleId, roleName, serverId, level)
    }

    override fun setAFCustomerId(customerId: String?) {
        XDGTrackerManager.getInstance().setAFCustomerId(customerId)
    }

    override fun trackEvent(eventName: String?) {
        XDGTrackerManager.getInstance().trackEvent(eventName)
    }

    override fun trackEvent(eventName: String?, eventsMap: Map<String, Any>) {
        XDGTrackerManager.getInstance().trackEvent(eventName, eventsMap)
    }

    override fun eventCompletedTutorial() {
        XDGTrackerManager.getInstance().eventCompletedTutorial()
    }

    override fun eventCreateRole() {
        XDGTrackerManager.getInstance().eventCreateRole()
    }

    override fun trackAchievement() {
        XDGTrackerManager.getInstance().trackAchievement()
    }

    /**
     * Tries the Play Store app first, with a market URI pinned to the store's package, and returns
     * if startActivity succeeds. If that attempt throws, for example when the store app is
     * missing, it falls back to the web listing in any handler. Errors are caught as well as
     * exceptions, and both are only logged.
     */
    override fun storeReview() {
        if (CheckClickHelper.antiShakeClickWithTips()) return
        if (!isInitialized()) return
        if (ActivityUtils.isActivityNotAlive(mWeakRefActivity?.get())) {
            TDSLogger.w("storeReview error: activity is not alive")
            return
        }
        try {
            val uri = Uri.parse("market://details?id=" + LifeUtil.getApp().packageName)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setPackage("com.android.vending")
            mWeakRefActivity?.get()?.startActivity(intent)
            return
        } catch (e: Exception) {
            TDSLogger.w("storeReview error: ${e.message}")
        } catch (e: Error) {
            TDSLogger.w("storeReview error: ${e.message}")
        }
        try {
            val uri = Uri.parse("https://play.google.com/store/apps/details?id=" + LifeUtil.getApp().packageName)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            mWeakRefActivity?.get()?.startActivity(intent)
        } catch (e: Exception) {
            TDSLogger.w("storeReview error: ${e.message}")
        } catch (e: Error) {
            TDSLogger.w("storeReview error: ${e.message}")
        }
    }

    /**
     * Returns silently without calling back when the SDK is uninitialized or the callback is null.
     * Offline, it answers synchronously from the cached region, or else from local location
     * params. Online, it reports either the IP lookup result or its error.
     */
    override fun getRegionInfo(callback: Callback<XDGRegionInfo>?) {
        if (!isInitialized() || callback == null) return
        if (!NetworkUtils.isNetworkAvailable(LifeUtil.getApp())) {
            var regionInfo = LocalCacheManager.getRegionInfoCache()
            if (regionInfo == null) {
                regionInfo = LocationUtils.getLocalLocationParam(LifeUtil.getApp())
            }
            callback.onCallback(regionInfo, null)
        } else {
            fetchIpRegionInfo(object : OnNetReqResultListener<XDGRegionInfo> {
                override fun onSuccess(t: XDGRegionInfo) {
                    callback.onCallback(t, null)
                }

                override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                    callback.onCallback(null, xdgError)
                }
            })
        }
    }

    /**
     * The dialog gets an empty title, and it appears only while the weakly held activity is alive.
     */
    override fun showDetailAgreement(url: String?) {
        if (CheckClickHelper.antiShakeClickWithTips()) return
        if (url.isNullOrEmpty()) {
            TDSLogger.e("can't open detail agreement, agreementBean is null or agreement url is empty, please check!")
            return
        }
        val fragment = WebViewDialogFragment.newInstance(
            "",
            url
        )
        if (!fragment.isAdded) {
            mWeakRefActivity?.get()?.fragmentManager?.also {
                fragment.show(it, WebViewDialogFragment.TAG)
            }
        }
    }

    override fun setExitHandler(exitCallback: IExitCallback?) {
        AgreementManager.getInstance().setMExitCallback(exitCallback)
    }

    /**
     * Every early failure returns an empty token with an error code: 60002 when uninitialized,
     * 60020 for a null activity, 60030 for the CN region. Unlike report, this method shows the
     * dialog on the activity passed in, not the stored one.
     */
    override fun validateWithCaptcha(activity: Activity?, sceneId: String?, callback: XDGCaptchaResultCallback?) {
        if (CheckClickHelper.antiShakeClickWithTips()) return
        if (!isInitialized()) {
            callback?.onResult("", XDGError(60002, "SDK has not been initialized yet. Please initialize it first."))
            return
        }
        if (activity == null) {
            TDSLogger.e("validate with captcha error: param: activity can't be null")
            callback?.onResult("", XDGError(60020, "param: activity can't be null"))
            return
        }
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            TDSLogger.e("validate with captcha error: current region is CN, can't use this method")
            callback?.onResult("", XDGError(60030, "Captcha service is not available in current region."))
            return
        }
        val fragment = CaptchaDialogFragment.newInstance(sceneId ?: "", object : CaptchaDialogFragment.ICaptchaResultListener {
            override fun onResult(token: String?, error: XDGError?) {
                // A null token from the dialog becomes an empty string, so callers must check the
                // error rather than the token.
                callback?.onResult(token ?: "", error)
            }
        })
        if (!fragment.isAdded) {
            activity.fragmentManager?.also {
                fragment.show(it, WebViewDialogFragment.TAG)
            }
        }
    }

    /**
     * A null or finishing activity returns without calling back, while an empty url calls back
     * with action 0 and null.
     */
    override fun openWebPage(activity: Activity?, url: String?, callback: WebActionCallback?) {
        if (CheckClickHelper.antiShakeClickWithTips()) return
        if (activity == null || activity.isFinishing) {
            TDSLogger.e("open web page error: activity is null or finishing")
            return
        }
        if (url.isNullOrEmpty()) {
            TDSLogger.e("open web page error: url is null or empty")
            callback?.onAction(0, null)
            return
        }
        val webParams = WebParams.newBuilder()
            .activity(activity)
            .url(url)
            .build()
        WebRequest.openWebPage(webParams, callback)
    }

    /**
     * Uses the same guards as openWebPage but takes no callback, so failures appear only in the
     * log.
     */
    override fun preloadWebPage(activity: Activity?, url: String?) {
        if (CheckClickHelper.antiShakeClickWithTips()) return
        if (activity == null || activity.isFinishing) {
            TDSLogger.e("can't preloadWebPage: activity is null or finishing")
            return
        }
        if (url.isNullOrEmpty()) {
            TDSLogger.e("preloadWebPage error: url is null or empty")
            return
        }
        val webParams = WebParams.newBuilder()
            .activity(activity)
            .url(url)
            .build()
        WebRequest.preloadWebPage(webParams)
    }

    /**
     * LifeUtil.init and the launch-time record run on every call, including repeated ones, before
     * the initialized check. The loading overlay shown here is dismissed in the config completion
     * callback.
     */
    private fun sdkInit(activity: Activity, xdConfig: XDConfig?, callback: XDGInitCallback?) {
        LifeUtil.init(activity)
        LocalCacheManager.initGameLaunchTimeFirst()
        if (initialized) {
            callback?.initCallback(false, "sdk has been initialized. ")
            return
        }
        // Compares by identity, so the reference is replaced only when a different activity object
        // is passed.
        if (mWeakRefActivity?.get() !== activity) {
            mWeakRefActivity = WeakReference(activity)
        }
        // Installs a process-wide RxJava error handler that only logs. Without it, RxJava's
        // default handler rethrows undeliverable errors, for example from disposed streams, and
        // can crash the app.
        RxJavaPlugins.setErrorHandler { throwable: Throwable? ->
            TDSLogger.w("RxJava error: ${throwable?.message}")
        }
        TDSToastManager.instance().showLoading(activity)
        // 加载本地 SDK 配置文件
        XDConfigManager.getInstance().init(activity, xdConfig) {
            // Dismissing before validation clears the overlay on both the failure and success
            // paths.
            TDSToastManager.instance().dismiss()
            val sdkConfig = XDConfigManager.getInstance().xdConfig
            // The safe call makes a missing config count the same as a missing client id. In both
            // cases initialized stays false, so init may be called again.
            if (sdkConfig?.clientId.isNullOrEmpty()) {
                callback?.initCallback(false, "transform local config file: XDConfig.json error, please check!")
                return@init
            }
            // GUIDHelper needs the client id, so it can only run after the config check above.
            GUIDHelper.init(activity.applicationContext, sdkConfig?.clientId)
            GlobalUserStore.init()
            CloudLogHelper.init(activity)
            // Continuation happens only inside this lambda; sdkInit itself never reports success.
            AgreementManager.getInstance().checkAgreementSignedStatus(activity) {
                initAfterAgreementAgreed(activity, callback)
            }
        }
    }

    /**
     * Completes initialization once the agreement check continues. It sets up device parameters
     * and third-party components, sets initialized and reports success, and then starts the config
     * upload and, outside the CN region, an IP region refresh.
     */
    internal fun initAfterAgreementAgreed(activity: Activity, callback: XDGInitCallback?) {
        // 拉取 Google Ads ID
        fetchGoogleAdsIdAsync()
        CommonParameterManager.getInstance().initAfterAgreementAgreed()
        // 初始化不可变的字段
        CloudLogHelper.initImmutableDeviceProperties()
        // 存储本地的区域信息
        CurrentSessionDataManager.getInstance().setCurrentRegionInfo(LocationUtils.getLocalLocationParam(activity))
        // 协议同意后初始化其他第三方服务
        initOtherComponent(activity)
        TencentApiUtils.setIsPermissionGranted(true)
        // Set before the callback, so code in the game's callback can already call methods guarded
        // by isInitialized.
        initialized = true
        callback?.initCallback(true, "")
        TDSToastManager.instance().dismiss()

        uploadCurrentConfigParams()
        // In the CN region no IP lookup is made, so the local estimate stored above remains the
        // session region.
        if (!XDConfigManager.getInstance().isRegionTypeCN()) {
            fetchIpRegionInfo(object : OnNetReqResultListener<XDGRegionInfo> {
                override fun onSuccess(t: XDGRegionInfo) {
                    CurrentSessionDataManager.getInstance().setCurrentRegionInfo(t)
                }

                override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                    TDSLogger.w("fetch ip region info error: " + xdgError.message)
                }
            })
        }
    }

    /**
     * Subscribes on an io thread and observes on the main thread, so the listener's callbacks may
     * touch UI; NetRespObserver routes the outcome to onSuccess or onFailure.
     */
    private fun fetchIpRegionInfo(onRegionInfoResultListener: OnNetReqResultListener<XDGRegionInfo>) {
        Api.getInstance().getIpApiService().getAreaInformation()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(onRegionInfoResultListener))
    }

    /**
     * Does nothing unless D4MUtils.configUploadEnable is set and a config is loaded. The flag is
     * checked again in the callbacks, so a toast appears only if it is still set when the response
     * arrives and the activity is alive.
     */
    private fun uploadCurrentConfigParams() {
        if (D4MUtils.configUploadEnable) {
            XDConfigManager.getInstance().xdConfig?.let {
                val api = Api.getInstance().getCommonApiService().uploadConfig(UploadConfigWrapper(it))
                api.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(NetRespObserver(object : OnNetReqResultListener<Any> {
                        override fun onSuccess(t: Any) {
                            if (EnvHelper.isLogDebuggable()) {
                                TDSLogger.d("uploadCurrentConfigParams 参数上报成功")
                            }
                            if (D4MUtils.configUploadEnable) {
                                mWeakRefActivity?.get()?.let { activity ->
                                    ToastUtils.showShort(activity, "参数上报成功")
                                }
                            }
                        }

                        override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                            if (EnvHelper.isLogDebuggable()) {
                                TDSLogger.d("uploadCurrentConfigParams 参数上报失败：" + xdgError.message)
                            }
                            if (D4MUtils.configUploadEnable) {
                                mWeakRefActivity?.get()?.let { activity ->
                                    ToastUtils.showShort(activity, "参数上报失败")
                                }
                            }
                        }
                    }))
            }
        }
    }

    /**
     * The subscriber ignores both arguments, so any effect of the fetch lives inside
     * GoogleAdsIdUtils.
     */
    private fun fetchGoogleAdsIdAsync() {
        GoogleAdsIdUtils.fetchGoogleAdsIdAsync(LifeUtil.getApp())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AbstractSubscriber { _, _ ->
            })
    }

    private fun initOtherComponent(activity: Activity) {
        // 初始化第三方广告，初始化Tracker
        ADsSdkHelper.initADsSDK(activity)
        XDGBHelper.getInstance().onCreate(activity.applicationContext)
        val sdkConfig = XDConfigManager.getInstance().xdConfig
        val tapSdkConfig = sdkConfig?.tapSdkConfig
        try {
            // Replaces any existing deviceLoginProperties with a new object holding only
            // device_id6. If this throws, the previous value stays and the failure is logged.
            tapSdkConfig?.tapDBConfig?.deviceLoginProperties = JSONObject()
                .put("device_id6", ADsSdkHelper.getClickId(activity))
        } catch (e: Exception) {
            TDSLogger.w("set deviceLoginProperties error: ${e.message}")
        }
        // 获取投放渠道
        var channel = ADsSdkHelper.getChannelName(activity)
        val baseChannel = tapSdkConfig?.tapDBConfig?.channel ?: ""
        if (TextUtils.isEmpty(channel)) {
            channel = if (TextUtils.isEmpty(baseChannel)) "" else baseChannel
        }
        // The same resolved channel goes to both XDGBHelper and the tap SDK so the two agree.
        XDGBHelper.getInstance().init(activity, channel)
        // 初始化 TapTap SDK
        TapSDKHelper.initTapSDK(activity, tapSdkConfig, channel)
        XDGTrackerManager.getInstance().init()
        // 初始化 XDModuleLib
        initXDModuleLib(activity)
    }

    /**
     * Reads boolean flags from the application's manifest meta-data, keyed by each Module's loader
     * name. Bundle.getBoolean returns false for a missing key, so a module starts only when its
     * flag is explicitly true.
     */
    private fun initXDModuleLib(activity: Activity) {
        try {
            // Any exception here, or one thrown from initModule that it does not catch itself,
            // lands in the outer catch and skips all remaining modules.
            val appInfo = activity.application.packageManager?.getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA)
            appInfo?.metaData?.also { bundle ->
                if (bundle.getBoolean(Module.Account.getModuleLoaderName())) {
                    initModule(
                        activity,
                        "com.xd.intl.account.IscXDAccountService",
                        "XDAccount",
                        "init"
                    )
                }
                if (bundle.getBoolean(Module.Payment.getModuleLoaderName())) {
                    initModule(
                        activity,
                        "com.xd.intl.payment.IscXDPaymentService",
                        "XDPayment",
                        "init"
                    )
                }
                if (bundle.getBoolean(Module.ThirdLogin.getModuleLoaderName())) {
                    initModule(
                        activity,
                        "com.xd.third.login.isc.IscThirdLoginService",
                        "XDThirdLogin",
                        "init"
                    )
                }
                if (bundle.getBoolean(Module.ThirdLoginCN.getModuleLoaderName())) {
                    initModule(
                        activity,
                        "com.xd.third.logincn.isc.IscThirdLoginCNService",
                        "XDThirdLoginCN",
                        "init"
                    )
                }
                if (bundle.getBoolean(Module.ThirdTrack.getModuleLoaderName())) {
                    initModule(
                        activity,
                        "com.xd.thrid.track.isc.IscThirdTrackService",
                        "XDThirdTrack",
                        "init"
                    )
                }
                if (bundle.getBoolean(Module.CNShare.getModuleLoaderName())) {
                    initModule(
                        activity,
                        "com.xd.share.cn.isc.IscXDShareService",
                        "XDShare",
                        "init"
                    )
                }
            }
        } catch (e: Exception) {
            TDSLogger.w("initXDModuleLib error: ${e.message}")
        }

    }

    /**
     * Registers the class by reflection, then calls the named method on the service registered
     * under serviceSimpleName, passing the activity. A class absent from the app or an
     * IscException is logged, and only this module is skipped; any other exception goes up to
     * initXDModuleLib.
     */
    private fun initModule(
        activity: Activity,
        iscClassName: String,
        serviceSimpleName: String,
        methodName: String
    ) {
        try {
            IscServiceManager.register(Class.forName(iscClassName))
            IscServiceManager.service(serviceSimpleName).method(methodName).call(activity)
            TDSLogger.i("init $serviceSimpleName success")
        } catch (e: ClassNotFoundException) {
            TDSLogger.w("init $serviceSimpleName failed:  ${e.message}")
        } catch (e: IscException) {
            TDSLogger.w("init $serviceSimpleName failed:  ${e.message}")
        }
    }

    /**
     * lazy with SYNCHRONIZED mode creates the single instance under a lock on the first
     * getInstance call from any thread.
     */
    companion object {

        @JvmStatic
        fun getInstance(): XDCommonCore = sInstance

        private val sInstance: XDCommonCore by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            XDCommonCore()
        }
    }

    /**
     * Each object supplies the meta-data key that initXDModuleLib checks before starting the
     * matching module.
     */
    sealed class Module private constructor(private val moduleLoaderName: String) {

        fun getModuleLoaderName(): String {
            return moduleLoaderName
        }

        object Account : Module("com.xd.intl.account.loader")
        object Payment : Module("com.xd.intl.payment.loader")
        object ThirdLogin : Module("com.xd.third.login.loader")
        object ThirdTrack : Module("com.xd.third.track.loader")
        object GlobalShare : Module("com.xd.share.loader")
        object ThirdLoginCN : Module("com.xd.third.logincn.loader")
        object CNShare : Module("com.xd.share.cn.loader")
    }
}
