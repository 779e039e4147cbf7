/*
 * Shares a note to the XHS app. checkValid runs its checks in a fixed order (app key, media,
 * installed app) and reports the first failure through callback. On success it registers with the
 * SDK and returns true. doShare then picks the image, turns media paths into uris the app can
 * read, sets the SDK share callback and starts the share.
 */
package com.xd.sharing.mix.impl.xhs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility
import com.xingin.xhssharesdk.XhsNote
import com.xingin.xhssharesdk.XhsShareGlobalConfig
import com.xingin.xhssharesdk.XhsShareSdk
import com.xingin.xhssharesdk.XhsShareSdkTools

class XhsShareImpl : AbsShare() {

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // A missing config, xhsConfig or appKey, or an empty key, fails here first. So a device
        // without the app but also without a key reports -1, not -3.
        val appKey = XDConfigManager.getInstance().xdConfig?.xhsConfig?.appKey
        if (appKey.isNullOrEmpty()) {
            callback.onShareResult(ShareResult.Failed(-1, "XHS appKey not found, check XDConfig.json file"))
            return false
        }
        // 笔记至少需要一张图片或一个视频
        if (shareParam is XhsShareParam && shareParam.imageUrl.isNullOrEmpty()
            && ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()
            && shareParam.videoUrl.isNullOrEmpty()
        ) {
            // Relies on ShareManager having written the image data to its cache before calling
            // checkValid; only then is the cached path non-empty.
            callback.onShareResult(ShareResult.Failed(-1, "XHS share param is empty"))
            return false
        }
        // Checked after the param, so an empty param on a device without the app reports -1.
        if (!XhsShareSdkTools.isXhsInstalled(activity)) {
            callback.onShareResult(ShareResult.Failed(-3, "XHS is not installed"))
            return false
        }
        // release() drops the registration after every share, so each share registers again.
        XhsShareSdk.registerApp(
            activity, appKey,
            XhsShareGlobalConfig().setEnableLog(EnvHelper.isLogDebuggable()), XhsRegisterCallback()
        )
        // True lets ShareManager go on to doShare with the same callback.
        return true
    }

    override fun doShare(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ) {
        // Smart-casts shareParam for the rest of the method; a param of another class makes this
        // cast throw.
        shareParam as XhsShareParam
        // imageUrl wins over the cached image data.
        val imagePath = if (shareParam.imageUrl.isNullOrEmpty()) {
            // Empty when the param had no image data. getMediaUriString then gives null and
            // listOfNotNull drops it, so a video-only note gets an empty image list.
            ShareManager.getInstance().internalCacheImageDataFilePath
        } else {
            shareParam.imageUrl
        }
        // contentText becomes the note body; with an empty videoUrl the video path is null.
        val note = XhsNote()
            .setTitle(shareParam.title)
            .setContent(shareParam.contentText)
            .setImagePaths(listOfNotNull(getMediaUriString(activity, imagePath)))
            .setVideoPath(getMediaUriString(activity, shareParam.videoUrl))
        // DoShareCallback reports the result and calls release().
        XhsShareSdk.setShareCallback(DoShareCallback(callback, this))
        XhsShareSdk.shareNote(activity, note)
    }

    /**
     * Results arrive through the SDK share callback, so activity results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    fun release() {
        XhsShareSdk.release()
    }

    /**
     * A FileProvider Uri the XHS app may read, else the path unchanged; null or empty gives null.
     */
    private fun getMediaUriString(activity: Activity, mediaPath: String?): String? {
        if (mediaPath.isNullOrEmpty()) {
            return null
        }
        // The lambda grants read access on the uri to the com.xingin.xhs package. A null from
        // getMediaUri falls back to the raw path string.
        return ShareInternalUtility.getMediaUri(activity, mediaPath) { uri: Uri ->
            activity.grantUriPermission("com.xingin.xhs", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }?.toString() ?: mediaPath
    }
}
