/*
 * Implements DouYin sharing on the AbsShare contract. checkValid initializes the SDK from XDConfig
 * if needed, checks the param and that the app is installed, stores openApi and registers a
 * receiver on the channel DouYinEntryActivity broadcasts to. doShare then builds a Share.Request
 * that names that activity as the return entry and launches it. Results come back through the
 * receiver and pass through the private sendResult extension, which clears pending handler work,
 * reports the result and tears the channel down. doShare relies on openApi and the receiver set in
 * checkValid, so checkValid must run first.
 */
package com.xd.sharing.mix.impl.douyin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.bytedance.sdk.open.aweme.base.IMediaObject
import com.bytedance.sdk.open.aweme.base.ImageObject
import com.bytedance.sdk.open.aweme.base.MediaContent
import com.bytedance.sdk.open.aweme.base.MixObject
import com.bytedance.sdk.open.aweme.base.ShareParam
import com.bytedance.sdk.open.aweme.base.TitleObject
import com.bytedance.sdk.open.aweme.base.VideoObject
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.DouYinOpenConfig
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

internal class DouYinShareImpl : AbsShare() {

    /**
     * Set in checkValid. If it is null, doShare treats the share as launched and
     * getShareMediaContent skips mix sharing.
     */
    private var openApi: DouYinOpenApi? = null

    private val mHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // The SDK is only initialized when no config exists yet, so later calls keep the first
        // client key.
        if (DouYinOpenApiFactory.getConfig() == null) {
            val xdConfig = XDConfigManager.getInstance().xdConfig
            val clientKey = xdConfig?.douYinConfig?.appId
            if (clientKey.isNullOrEmpty()) {
                callback.sendResult(ShareResult.Failed(-1, "DouYin app_id not found, check XDConfig.json file"))
                return false
            }
            DouYinOpenApiFactory.init(DouYinOpenConfig(clientKey))

            if (EnvHelper.isLogDebuggable()) {
                DouYinOpenApiFactory.setDebuggable(true)
            }
        }

        if (shareParam is DouYinShareParam) {
            // At least one media source is required. For example, imageUrl null, cache path "" and
            // videoUrl "v.mp4" passes; all three empty fails.
            if (shareParam.imageUrl.isNullOrEmpty()) {
                if (ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty() &&
                    shareParam.videoUrl.isNullOrEmpty()
                ) {
                    callback.sendResult(ShareResult.Failed(-1, "DouYin share param is empty"))
                    return false
                }
            }
        }

        openApi = DouYinOpenApiFactory.create(activity)
        // Comparing with false means a null openApi does not fail this check.
        if (openApi?.isAppInstalled == false) {
            callback.sendResult(ShareResult.Failed(-3, "DouYin is not installed"))
            return false
        }

        // The receiver is registered before the share starts so DouYinEntryActivity's broadcast
        // reaches this callback. Actions other than 0, -1 and -2 are ignored.
        SimpleLocalBroadcastManager.getBroadCastManager(DouYinEntryActivity.DOU_YIN_SHARE_BROADCAST_NAME)
            .registerReceiver { action, extras ->
                when (action) {
                    0 -> {
                        callback.sendResult(ShareResult.Success())
                    }
                    -1 -> {
                        callback.sendResult(ShareResult.Cancel)
                    }
                    -2 -> {
                        callback.sendResult(
                            ShareResult.Failed(
                                -4,
                                "DouYin share failed, code: ${extras?.get("errorCode")}, msg: ${extras?.get("errorMsg")}, extras: ${extras?.get("extras")}"
                            )
                        )
                    }
                }
            }
        return true
    }

    override fun doShare(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ) {
        // The cast assumes checkValid accepted this param.
        shareParam as DouYinShareParam

        val request = Share.Request()
        request.mMediaContent = MediaContent().also {
            it.mMediaObject = getShareMediaContent(activity, shareParam)
        }
        // DouYin returns to this entry activity, which is the one that broadcasts the result.
        request.callerLocalEntry = DouYinEntryActivity::class.java.canonicalName
        // A title, and the newShare flag with it, is set only when contentText is non-empty.
        if (!shareParam.contentText.isNullOrEmpty()) {
            request.newShare = true
            val shareParamData = ShareParam()
            shareParamData.titleObject = TitleObject().also {
                it.title = shareParam.contentText
            }
            request.shareParam = shareParamData
        }

        // A null openApi yields true, so the code waits for a broadcast instead of failing.
        val result = openApi?.share(request) ?: true
        if (!result) {
            callback.sendResult(
                ShareResult.Failed(
                    -4,
                    "DouYin share failed, code: -4, msg: DouYin internal error"
                )
            )
        } else {
            // The flag is set 200 ms after launch. A result arriving sooner removes this post
            // through removeCallbacksAndMessages.
            mHandler.postDelayed({
                ShareManager.getInstance().shouldCancelShareOnResume = true
            }, 200)
        }
    }

    /**
     * Results arrive by broadcast, not here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    private fun getShareMediaContent(
        activity: Activity,
        douYinShareParam: DouYinShareParam
    ): IMediaObject? {
        // Mix share sends up to two paths, image then video. For example, imageUrl "a.png" and
        // videoUrl "b.mp4" give [uri(a), uri(b)]. When imageUrl is set, the cached image is
        // ignored.
        if (openApi?.isAppSupportMixShare == true) {
            val mixObj = MixObject()
            val localMediaList = ArrayList<String>(2)
            if (!douYinShareParam.imageUrl.isNullOrEmpty()) {
                getMediaUriString(activity, douYinShareParam.imageUrl)?.let {
                    localMediaList.add(it)
                }
            } else {
                getMediaUriString(
                    activity,
                    ShareManager.getInstance().internalCacheImageDataFilePath
                )?.let {
                    // Only the cached-image result is checked for emptiness; the imageUrl result
                    // is added as-is.
                    if (it.isNotEmpty()) {
                        localMediaList.add(it)
                    }
                }
            }
            // A null result, possible when there is no videoUrl and no Uri, is skipped.
            getMediaUriString(activity, douYinShareParam.videoUrl)?.let {
                localMediaList.add(it)
            }
            mixObj.mMediaPaths = localMediaList
            return mixObj
        } else {
            // Without mix support, a single medium is chosen in this order: video, then imageUrl,
            // then the cached image. Video and imageUrl are passed as raw paths, not through
            // getMediaUriString.
            return when {
                !douYinShareParam.videoUrl.isNullOrEmpty() -> {
                    VideoObject().also {
                        it.mVideoPaths = arrayListOf(douYinShareParam.videoUrl)
                    }
                }
                !douYinShareParam.imageUrl.isNullOrEmpty() -> {
                    ImageObject().also {
                        it.mImagePaths = arrayListOf(douYinShareParam.imageUrl)
                    }
                }
                !ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty() -> {
                    ImageObject().also {
                        // If the conversion returns null, mImagePaths is set to null.
                        it.mImagePaths =
                            getMediaUriString(
                                activity,
                                ShareManager.getInstance().internalCacheImageDataFilePath
                            )?.let { uri -> arrayListOf(uri) }
                    }
                }
                else -> {
                    null
                }
            }
        }
    }

    private fun getMediaUriString(
        activity: Activity,
        mediaPath: String?
    ): String? {
        // let the DouYin app read the shared media
        val uri = ShareInternalUtility.getMediaUri(
            activity, mediaPath
        ) { mediaUri: Uri ->
            activity.grantUriPermission(
                "com.ss.android.ugc.aweme",
                mediaUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
        // It falls back to the original path when no Uri is produced, so callers get either a Uri
        // string or the raw path.
        var uriString: String? = mediaPath
        uri?.let {
            uriString = it.toString()
        }
        return uriString
    }

    private fun InternalCallback.sendResult(result: ShareResult) {
        // Drops the pending 200 ms post so the flag cannot be set after the result.
        mHandler.removeCallbacksAndMessages(null)
        onShareResult(result)

        // Unregistering and removing the manager lets the next checkValid start on a fresh
        // channel, and the resume flag is cleared with it.
        SimpleLocalBroadcastManager.getBroadCastManager(DouYinEntryActivity.DOU_YIN_SHARE_BROADCAST_NAME)
            .unRegisterReceiver()
        SimpleLocalBroadcastManager.removeBroadCastManager(DouYinEntryActivity.DOU_YIN_SHARE_BROADCAST_NAME)
        ShareManager.getInstance().shouldCancelShareOnResume = false
    }
}
