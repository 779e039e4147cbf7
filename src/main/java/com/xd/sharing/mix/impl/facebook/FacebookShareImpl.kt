/*
 * Shares images, videos or links to Facebook through the Facebook SDK's share dialog. checkValid
 * must run first: it checks the Facebook config and the share inputs, starts the SDK if it is not
 * yet initialized, creates the CallbackManager and stores the caller's callback. doShare then
 * chooses a content type from the inputs that are present, turns URI strings into SDK photo and
 * video objects, and shows a ShareDialog. The outcome reaches sendResult from the dialog's
 * callback or from onActivityResult, and sendResult clears all shared state, so every share needs
 * a new checkValid.
 */
package com.xd.sharing.mix.impl.facebook

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.share.Sharer
import com.facebook.share.model.ShareContent
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.ShareMediaContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.model.ShareVideo
import com.facebook.share.model.ShareVideoContent
import com.facebook.share.widget.ShareDialog
import com.xd.intl.common.utils.FileUtils
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

internal class FacebookShareImpl : AbsShare() {

    /**
     * Created in checkValid and set to null by sendResult; if it is null when the dialog is built,
     * no Facebook callback is registered on that dialog.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * Built on the first showShareDialog and reused until sendResult clears it.
     */
    private var shareDialog: ShareDialog? = null
    /**
     * Holds the pending callback so onActivityResult can report a cancel; it is null once any
     * result has been sent.
     */
    private var mInternalCallback: InternalCallback? = null

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // Both the app id and the client token must be non-empty, or the share fails with code -1
        // before any SDK call.
        val facebookAppId = XDConfigManager.getInstance().xdConfig?.facebookConfig?.appId
        val facebookClientToken =
            XDConfigManager.getInstance().xdConfig?.facebookConfig?.clientToken
        if (facebookAppId.isNullOrEmpty() || facebookClientToken.isNullOrEmpty()) {
            sendResult(
                callback,
                ShareResult.Failed(
                    -1,
                    "Facebook app_id or clientToken not found, check XDConfig.json file"
                )
            )
            return false
        }
        // The content check applies only to FacebookShareParam. It fails only when all four
        // sources are empty: imageUrl, the cached image file path from ShareManager, videoUrl and
        // linkUrl. For example, a param with only linkUrl set passes.
        if (shareParam is FacebookShareParam) {
            if (shareParam.imageUrl.isNullOrEmpty()
                && ShareManager.getInstance().getInternalCacheImageDataFilePath()
                    .isNullOrEmpty()
                && shareParam.videoUrl.isNullOrEmpty()
                && shareParam.linkUrl.isNullOrEmpty()
            ) {
                sendResult(callback, ShareResult.Failed(-1, "Facebook share param is empty"))
                return false
            }
        }
        // The app id and client token are set before sdkInitialize, and only when the SDK has not
        // been initialized yet.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(facebookAppId)
            FacebookSdk.setClientToken(facebookClientToken)
            FacebookSdk.sdkInitialize(activity.applicationContext)
        }
        // A new CallbackManager is made for each attempt, because sendResult discards the previous
        // one.
        callbackManager = CallbackManager.Factory.create()
        mInternalCallback = callback
        return true
    }

    override fun doShare(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ) {
        // The cast throws ClassCastException if any other param type is passed.
        shareParam as FacebookShareParam
        // The video is converted first because it can be combined with either image source.
        val shareVideo = convert2ShareVideo(activity, shareParam.videoUrl)
        // Priority is imageUrl, then the cached image file, then the video alone, then the link.
        // For example, imageUrl plus videoUrl gives ShareMediaContent with the photo first and the
        // video second, and videoUrl alone gives ShareVideoContent.
        if (shareParam.imageUrl.isNullOrEmpty()) {
            if (ShareManager.getInstance().getInternalCacheImageDataFilePath()
                    .isNullOrEmpty()
            ) {
                if (shareVideo != null) {
                    showShareDialog(
                        activity,
                        ShareVideoContent.Builder().setVideo(shareVideo).build(),
                        callback
                    )
                } else if (shareParam.linkUrl.isNullOrEmpty()) {
                    // Reached when no image is present, the video could not be converted (or was
                    // not given), and no link is set; reported with code -1.
                    sendResult(
                        callback,
                        ShareResult.Failed(
                            -1,
                            "ShareType: Facebook, share params can not be converted to Facebook share content, please check"
                        )
                    )
                } else {
                    // linkSummary is passed as the quote shown with the link.
                    showShareDialog(
                        activity,
                        ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(shareParam.linkUrl))
                            .setQuote(shareParam.linkSummary)
                            .build(),
                        callback
                    )
                }
            } else {
                // The cached image path is used only when imageUrl is empty.
                val photo =
                    convert2SharePhoto(activity, ShareManager.getInstance().getInternalCacheImageDataFilePath())
                showShareDialog(
                    activity,
                    if (shareVideo != null) {
                        ShareMediaContent.Builder().addMedium(photo)
                            .addMedium(shareVideo).build()
                    } else {
                        SharePhotoContent.Builder().addPhoto(photo).build()
                    },
                    callback
                )
            }
        } else {
            val photo = convert2SharePhoto(activity, shareParam.imageUrl)
            showShareDialog(
                activity,
                if (shareVideo != null) {
                    ShareMediaContent.Builder().addMedium(photo).addMedium(shareVideo)
                        .build()
                } else {
                    SharePhotoContent.Builder().addPhoto(photo).build()
                },
                callback
            )
        }
    }

    private fun convert2SharePhoto(activity: Activity, imageUrl: String?): SharePhoto? {
        if (!imageUrl.isNullOrEmpty()) {
            val imageUri = Uri.parse(imageUrl)
            if (FileUtils.isContentScheme(imageUri) || FileUtils.isFileScheme(imageUri)) {
                return SharePhoto.Builder().setImageUrl(imageUri).build()
            }
            try {
                val contentUri = FileUtils.getImageContentUriByFilePath(activity, imageUri.path)
                return if (contentUri != null) {
                    SharePhoto.Builder()
                        .setImageUrl(contentUri).build()
                } else {
                    val bitmap: Bitmap? = BitmapFactory.decodeFile(imageUri.path)
                    if (bitmap != null) {
                        SharePhoto.Builder().setBitmap(bitmap).build()
                    } else {
                        null
                    }
                }
            } catch (t: Throwable) {
                TDSLogger.w("convert2SharePhotoContent failed, $t")
            }
        }
        return null
    }

    /**
     * This follows the same path as the photo conversion, except that the last fallback asks
     * ShareInternalUtility for a media URI using the original string. It returns null for empty
     * input, for no match, or for a caught Throwable.
     */
    private fun convert2ShareVideo(activity: Activity, videoUrl: String?): ShareVideo? {
        if (!videoUrl.isNullOrEmpty()) {
            val videoUri = Uri.parse(videoUrl)
            if (FileUtils.isContentScheme(videoUri) || FileUtils.isFileScheme(videoUri)) {
                return ShareVideo.Builder().setLocalUrl(videoUri).build()
            }
            try {
                val contentUri = FileUtils.getImageContentUriByFilePath(activity, videoUri.path)
                return if (contentUri != null) {
                    ShareVideo.Builder().setLocalUrl(contentUri).build()
                } else {
                    val mediaUri = ShareInternalUtility.getMediaUri(activity, videoUrl)
                    if (mediaUri != null) {
                        ShareVideo.Builder().setLocalUrl(mediaUri).build()
                    } else {
                        null
                    }
                }
            } catch (t: Throwable) {
                TDSLogger.w("convert2SharePhotoContent failed, $t")
            }
        }
        return null
    }

    /**
     * 显示分享面板
     */
    private fun showShareDialog(
        activity: Activity,
        shareContent: ShareContent<*, *>,
        callback: InternalCallback
    ) {
        // The registered callbacks capture the callback from the call that built the dialog.
        // sendResult sets shareDialog to null, so each completed share builds a new dialog with
        // the current callback.
        if (shareDialog == null) {
            val dialog = ShareDialog(activity)
            callbackManager?.let {
                // Success, cancel and SDK error all go through sendResult; an SDK error becomes a
                // failure with code -4.
                dialog.registerCallback(it, object : FacebookCallback<Sharer.Result> {
                    override fun onSuccess(result: Sharer.Result) {
                        TDSLogger.i("Share Facebook success")
                        sendResult(callback, ShareResult.Success())
                    }

                    override fun onCancel() {
                        TDSLogger.i("Share Facebook cancel")
                        sendResult(callback, ShareResult.Cancel)
                    }

                    override fun onError(error: FacebookException) {
                        TDSLogger.e("Share Facebook failed, $error")
                        sendResult(
                            callback,
                            ShareResult.Failed(-4, "Share Facebook failed, $error")
                        )
                    }
                })
            }
            shareDialog = dialog
        }
        // AUTOMATIC mode lets the SDK choose how to present the share.
        shareDialog?.show(shareContent, ShareDialog.Mode.AUTOMATIC)
    }

    /**
     * Forwarding the result to the CallbackManager lets the registered FacebookCallback fire. If a
     * result has already been sent, mInternalCallback is null and no extra cancel is reported.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_CANCELED) {
            mInternalCallback?.let { sendResult(it, ShareResult.Cancel) }
        }
    }

    /**
     * The callback is invoked once with the result, and then the callback, CallbackManager and
     * dialog are all cleared so the next share starts from checkValid.
     */
    private fun sendResult(callback: InternalCallback, result: ShareResult) {
        callback.onShareResult(result)
        mInternalCallback = null
        callbackManager = null
        shareDialog = null
    }
}
