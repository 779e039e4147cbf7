/*
 * Shares to QQ sessions and QZone through the Tencent SDK. checkValid must run before doShare: it
 * reads the QQ app id from XDConfigManager, rejects empty or incomplete parameters, and builds the
 * Tencent instance and result listener that the share methods rely on. doShare then picks the
 * session or QZone path and hands a Bundle to the SDK. The SDK's result comes back through
 * onActivityResult into the listener. Every result reported by this class goes through sendResult,
 * which also clears the instance and the listener.
 */
package com.xd.sharing.mix.impl.qq

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.xd.intl.common.entities.QQConfig
import com.xd.intl.common.utils.FileUtils
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import java.io.File

class QQShareImpl : AbsShare() {
    /**
     * Created in checkValid and cleared in sendResult; while null, every tencentInstance?. call in
     * the share methods silently does nothing.
     */
    private var tencentInstance: Tencent? = null
    /**
     * Built in checkValid and cleared in sendResult; onActivityResult hands whatever it holds,
     * possibly null, to the SDK.
     */
    private var qqShareListener: IUiListener? = null


    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback,
    ): Boolean {
        // A missing config, missing qqConfig or empty appId all end here with code -1, before any
        // SDK object is created.
        val qqConfig: QQConfig? = XDConfigManager.getInstance().xdConfig?.qqConfig
        val appId = qqConfig?.appId
        if (appId.isNullOrEmpty()) {
            callback.onShareResult(ShareResult.Failed(-1, "QQ app_id not found, check XDConfig.json file"))
            return false
        }

        // 检查分享参数是否合法
        if (shareParam is QQShareParam) {
            // A share passes only if at least one content source is present; the cached image file
            // path kept by ShareManager counts as image content.
            if (shareParam.imageUrl.isNullOrEmpty() &&
                ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty() &&
                shareParam.videoUrl.isNullOrEmpty() &&
                shareParam.linkUrl.isNullOrEmpty() &&
                shareParam.contentText.isNullOrEmpty()
            ) {
                callback.onShareResult(ShareResult.Failed(-1, "QQ share param is empty"))
                return false
            }
            // A link needs a title. For example, linkUrl set with a null linkTitle fails with -1
            // even though the link alone would pass the emptiness check above.
            if (!shareParam.linkUrl.isNullOrEmpty() && shareParam.linkTitle.isNullOrEmpty()) {
                callback.onShareResult(ShareResult.Failed(-1, "QQ link title is empty"))
                return false
            }
        }


        // On Android Q and later the SDK also gets a FileProvider authority, formed as packageName
        // + ".fileprovider", so the manifest must declare a provider with that authority.
        tencentInstance = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Tencent.createInstance(appId, activity.applicationContext, activity.packageName + ".fileprovider")
        } else {
            Tencent.createInstance(appId, activity.applicationContext)
        }
        Tencent.resetQQAppInfoCache()
        // Only a created instance that reports QQ as missing fails the check
        val isQQInstalled = tencentInstance?.isQQInstalled(activity) != false
        if (!isQQInstalled) {
            callback.onShareResult(ShareResult.Failed(-3, "QQ is not installed"))
            return false
        }

        // 回调监听
        qqShareListener = object : IUiListener {
            override fun onComplete(response: Any?) {
                TDSLogger.i("ShareType: QQ, share success: $response")
                sendResult(callback, ShareResult.Success())
            }

            override fun onError(uiError: UiError?) {
                TDSLogger.e("ShareType: QQ, share failed: ${uiError?.errorCode}, msg: ${uiError?.errorMessage}")
                sendResult(callback, ShareResult.Failed(-4, "QQ share failed, code: ${uiError?.errorCode}, msg: ${uiError?.errorMessage}"))
            }

            override fun onCancel() {
                TDSLogger.i("ShareType: QQ, share cancel")
                sendResult(callback, ShareResult.Cancel)
            }

            // A warning is only logged; it neither reports to the callback nor clears state, so
            // the share stays open.
            override fun onWarning(errorCode: Int) {
                TDSLogger.i("ShareType: QQ, share warning code: $errorCode")
            }
        }
        return true
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwards the activity result to the SDK with the current listener; after sendResult has
        // run, the listener passed is null.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener)
    }


    override fun doShare(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback,
    ) {
        // The cast throws ClassCastException for any other parameter type; checkValid lets such
        // types through without content checks.
        val qqShareParam = shareParam as QQShareParam
        // 0: QQ session, anything else: QZone
        when (qqShareParam.sceneType) {
            0 -> {
                share2QQ(activity, qqShareParam, callback)
            }

            else -> {
                // No callback is passed here, so QZone outcomes arrive only through the listener.
                share2QZone(activity, qqShareParam)
            }
        }
    }


    private fun share2QQ(
        activity: Activity,
        qqShareParam: QQShareParam,
        callback: InternalCallback
    ) {
        // The session path checks sources in this order: imageUrl, then the cached image, then the
        // link. A parameter carrying only videoUrl or contentText passes checkValid but reaches
        // the failure branch at the end.
        if (!qqShareParam.imageUrl.isNullOrEmpty()) {
            // 单图片分享
            val url = qqShareParam.imageUrl
            val params = Bundle()
            params.putInt("req_type", 5)
            params.putString("imageLocalUrl", url)
            tencentInstance?.shareToQQ(activity, params, qqShareListener)
        } else if (!ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty()) {
            // 缓存图片分享
            val imagePath = ShareManager.instance.internalCacheImageDataFilePath
            val params = Bundle()
            params.putInt("req_type", 5)
            params.putString("imageLocalUrl", imagePath)
            tencentInstance?.shareToQQ(activity, params, qqShareListener)
        } else if (!qqShareParam.linkUrl.isNullOrEmpty()) {
            // Link分享
            val params = Bundle()
            params.putInt("req_type", 1)
            params.putString("targetUrl", qqShareParam.linkUrl)
            params.putString("title", qqShareParam.linkTitle)
            params.putString("summary", qqShareParam.linkSummary)
            // A thumbnail URI that does not resolve to an existing file leaves the link without an
            // image. Because of the else-if, the cached thumbnail is used only when linkThumbUri
            // is empty.
            if (!qqShareParam.linkThumbUri.isNullOrEmpty()) {
                val imagePath = getImagePath(activity, qqShareParam.linkThumbUri)
                if (imagePath != null) {
                    params.putString("imageUrl", imagePath)
                }
            } else if (!ShareManager.instance.internalCacheThumbDataFilePath.isNullOrEmpty()) {
                val imagePath = ShareManager.instance.internalCacheThumbDataFilePath
                params.putString("imageUrl", imagePath)
            }
            tencentInstance?.shareToQQ(activity, params, qqShareListener)
        } else {
            // Reports the failure and clears the instance and listener in one step, so a new share
            // must pass checkValid again.
            sendResult(
                callback,
                ShareResult.Failed(
                    -4,
                    "QQ Session only supports 'link sharing' or 'image sharing'"
                )
            )
        }
    }

    private fun share2QZone(activity: Activity, qqShareParam: QQShareParam) {
        // The QZone path checks imageUrl, the cached image, videoUrl and the link in turn, and
        // falls back to text only. The image branches send contentText as the summary, with the
        // image wrapped in a single-element list.
        if (qqShareParam.imageUrl.isNullOrEmpty().not()) {
            val params = Bundle()
            params.putInt("req_type", 3)
            params.putString("summary", qqShareParam.contentText)
            params.putStringArrayList(
                "imageUrl", arrayListOf(qqShareParam.imageUrl)
            )
            tencentInstance?.publishToQzone(
                activity, params, qqShareListener
            )
        } else if (ShareManager.instance.internalCacheImageDataFilePath.isNullOrEmpty().not()) {
            val imagePath = ShareManager.instance.internalCacheImageDataFilePath
            val params = Bundle()
            params.putInt("req_type", 3)
            params.putString("summary", qqShareParam.contentText)
            params.putStringArrayList("imageUrl", arrayListOf(imagePath))
            tencentInstance?.publishToQzone(activity, params, qqShareListener)
        } else if (qqShareParam.videoUrl.isNullOrEmpty().not()) {
            val params = Bundle()
            params.putInt("req_type", 4)
            params.putString("videoPath", qqShareParam.videoUrl)
            tencentInstance?.publishToQzone(activity, params, qqShareListener)
        } else if (qqShareParam.linkUrl.isNullOrEmpty().not()) {
            val params = Bundle()
            params.putInt("req_type", 1)
            params.putString("targetUrl", qqShareParam.linkUrl)
            params.putString("title", qqShareParam.linkTitle)
            params.putString("summary", qqShareParam.linkSummary)
            if (!qqShareParam.linkThumbUri.isNullOrEmpty()) {
                val imagePath = getImagePath(activity, qqShareParam.linkThumbUri)
                if (imagePath != null) {
                    params.putStringArrayList("imageUrl", arrayListOf(imagePath))
                }
            } else if (!ShareManager.instance.internalCacheThumbDataFilePath.isNullOrEmpty()) {
                val imagePath = ShareManager.instance.internalCacheThumbDataFilePath
                params.putStringArrayList("imageUrl", arrayListOf(imagePath))
            }
            tencentInstance?.shareToQzone(activity, params, qqShareListener)
        } else {
            // This branch is reached when none of the sources above is set. After checkValid, that
            // leaves contentText as the only content.
            val params = Bundle()
            params.putInt("req_type", 3)
            params.putString("summary", qqShareParam.contentText)
            tencentInstance?.publishToQzone(
                activity, params, qqShareListener
            )
        }
    }

    private fun getImagePath(
        activity: Activity,
        imageUrl: String?,
    ): String? {
        // getImagePath returns a path only when it names an existing file, and null otherwise.
        if (imageUrl.isNullOrEmpty()) {
            return null
        }
        try {
            var imagePath = imageUrl
            // A local path matched from the URI takes precedence. If no match is found, the raw
            // string is checked as a file path instead; for example, an absolute file path that
            // exists is returned unchanged.
            val localImageUrl = FileUtils.getMatchedPath(activity, Uri.parse(imageUrl))
            if (localImageUrl != null) {
                imagePath = localImageUrl
            }

            // 仅返回存在的本地文件路径
            return if (File(imagePath).exists()) {
                imagePath
            } else null
        } catch (e: Exception) {
            // Any exception while parsing or resolving is logged and turned into a null result, so
            // the share continues without an image.
            TDSLogger.w("Weibo Share getImagePath error : " + e.message)
        }
        return null
    }


    /**
     * The callback fires before the instance and listener are cleared, so code running inside the
     * callback still sees them set.
     */
    private fun sendResult(callback: InternalCallback, result: ShareResult) {
        callback.onShareResult(result)
        tencentInstance = null
        qqShareListener = null
    }
}
