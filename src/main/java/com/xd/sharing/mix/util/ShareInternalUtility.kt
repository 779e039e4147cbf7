/*
 * Provides shared helpers for sharing. getMediaUri turns a local file path into a FileProvider
 * content URI and can hand that URI to a caller-supplied block. isAppInstalled answers whether a
 * platform's app is present, using either that platform's SDK check or a PackageManager lookup,
 * and reports false on any error. getSharePlatformByType maps an integer type code back to its
 * SharePlatformType entry.
 */
package com.xd.sharing.mix.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build

import androidx.core.content.FileProvider

import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.DouYinOpenConfig
import com.taptapshare.TapTapShareUtil
import com.tencent.tauth.Tencent
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.FileUtils
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sharing.mix.base.SharePlatformType
import com.xingin.xhssharesdk.XhsShareSdkTools

import java.io.File

object ShareInternalUtility {
    /**
     * Returns null for a null or empty path, for a file that does not exist, or when resolution
     * throws, in which case a warning is logged. The path is first parsed as a URI and resolved
     * through FileUtils.getMatchedPath, and when that gives null the raw string is used as the
     * file path.
     */
    @JvmStatic
    fun getMediaUri(
        context: Context,
        mediaAbsolutePath: String?,
        grantUriPermissionBlock: ((Uri) -> Unit)? = null
    ): Uri? {
        if (mediaAbsolutePath.isNullOrEmpty()) {
            return null
        }
        // Declared outside the let block so that a URI built inside the try can be returned. It
        // stays null if the file is missing or if anything throws.
        var uri: Uri? = null
        try {
            mediaAbsolutePath?.let {
                val realPath: String? = FileUtils.getMatchedPath(context, Uri.parse(mediaAbsolutePath))
                val file = File(realPath ?: mediaAbsolutePath)
                if (file.exists()) {
                    // The authority is the package name plus ".fileprovider", so a provider with
                    // that authority must be declared. Otherwise getUriForFile throws, and the
                    // method returns null after logging.
                    uri = FileProvider.getUriForFile(
                        context, context.packageName + ".fileprovider", file
                    )
                    // The optional block is invoked only after a URI was built, and it receives
                    // that URI.
                    grantUriPermissionBlock?.invoke(uri!!)
                }
            }
        } catch (e: Exception) {
            TDSLogger.w("ShareInternalUtility getMediaUri error : " + e.message)
        }
        return uri
    }

    /**
     * Returns false for a null activity, for platforms without a branch, and when a branch's check
     * does not return true. Any Throwable raised by a check is caught, logged as an error, and
     * also ends in false.
     */
    fun isAppInstalled(activity: Activity?, sharePlatformType: SharePlatformType): Boolean {
        try {
            if (activity == null) {
                TDSLogger.w("isAppInstalled error : activity is null")
                return false
            }
            when (sharePlatformType) {

                SharePlatformType.DouYin -> {
                    // The DouYin SDK config is set up lazily, only when none exists yet. The appId
                    // from XDConfig initializes the factory, and debug mode is turned on when
                    // debug logging is enabled. A missing or empty appId returns false before
                    // anything is initialized.
                    var douYinConfig = DouYinOpenApiFactory.getConfig()
                    if (douYinConfig == null) {
                        var douYinAppId: String? = null
                        XDConfigManager.getInstance().xdConfig?.douYinConfig?.let {
                            douYinAppId = it.appId
                        }
                        if (douYinAppId.isNullOrEmpty()) {
                            TDSLogger.w("DouYin app_id not found, check XDConfig.json file")
                            return false
                        }
                        douYinAppId?.let { douYinConfig = DouYinOpenConfig(it); }
                        douYinConfig?.let { DouYinOpenApiFactory.init(it); }
                        if (EnvHelper.isLogDebuggable()){
                            DouYinOpenApiFactory.setDebuggable(true)
                        }
                    }
                    // create may return null. A null API or an app that is not installed falls
                    // through to the final return false.
                    val awemeApi = DouYinOpenApiFactory.create(activity)
                    if (awemeApi != null && awemeApi.isAppInstalled) {
                        return true
                    }
                }

                SharePlatformType.WeChat -> {
                    // For an absent package, getPackageInfo throws NameNotFoundException, and the
                    // outer catch turns that into false after logging an error. The Twitter,
                    // Facebook and Line branches below use the same lookup with flags 0.
                    val packageManager: PackageManager = activity.packageManager
                    val pi: PackageInfo? = packageManager.getPackageInfo(
                        "com.tencent.mm", PackageManager.GET_SIGNATURES
                    )
                    if (pi != null) {
                        return true
                    }
                }

                SharePlatformType.Twitter -> {
                    val packageManager: PackageManager = activity.packageManager
                    val pi: PackageInfo? = packageManager.getPackageInfo("com.twitter.android", 0)
                    if (pi != null) {
                        return true
                    }
                }

                SharePlatformType.Facebook -> {
                    val packageManager: PackageManager = activity.packageManager
                    val pi: PackageInfo? = packageManager.getPackageInfo("com.facebook.katana", 0)
                    if (pi != null) {
                        return true
                    }
                }

                SharePlatformType.Line -> {
                    val packageManager: PackageManager = activity.packageManager
                    val pi: PackageInfo? = packageManager.getPackageInfo("jp.naver.line.android", 0)
                    if (pi != null) {
                        return true
                    }
                }

                SharePlatformType.QQ -> {
                    // QQ needs its appId from XDConfig, and a missing or empty value returns
                    // false. On API 29 (Q) and newer, the instance is created with this app's
                    // ".fileprovider" authority; older versions use the two-argument form.
                    var appId: String? = null
                    XDConfigManager.getInstance().xdConfig?.qqConfig?.let {
                        appId = it.appId
                    }
                    if (appId.isNullOrEmpty()) {
                        TDSLogger.w("QQ app_id not found, check XDConfig.json file")
                        return false
                    }
                    val tencent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Tencent.createInstance(
                            appId, activity.applicationContext, "${activity.packageName}.fileprovider"
                        )
                    } else {
                        Tencent.createInstance(appId, activity.applicationContext)
                    }
                    return tencent.isQQInstalled(activity)
                }

                SharePlatformType.Weibo -> {
                    // Weibo, XHS and TapTap return their own SDK's install check directly. An
                    // exception from that check still goes to the outer catch.
                    val weiboShareApi = WBAPIFactory.createWBAPI(activity)
                    return weiboShareApi.isWBAppInstalled
                }

                SharePlatformType.XHS -> {
                    return XhsShareSdkTools.isXhsInstalled(activity)
                }

                SharePlatformType.TapTap -> {
                    return TapTapShareUtil.checkTapTapInstall(activity)
                }

                else -> {
                    return false
                }
            }
        } catch (throwable: Throwable) {
            TDSLogger.e("check isAppInstalled error : ${throwable.message}")
        }
        return false
    }

    /**
     * Scans every enum entry in declaration order and returns the first whose type matches. It
     * returns null when no entry matches.
     */
    @JvmStatic
    fun getSharePlatformByType(type: Int): SharePlatformType? {
        for (value in SharePlatformType.values()) {
            if (value.type == type) {
                return value
            }
        }
        return null
    }
}
