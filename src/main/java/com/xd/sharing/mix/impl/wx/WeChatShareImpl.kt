/*
 * Validates and sends a share to WeChat through its open SDK, then reports one result. checkValid
 * checks the app id and the content, creates and registers the IWXAPI, confirms WeChat is
 * installed, and registers a named local broadcast receiver that maps WeChat's result codes to
 * ShareResult. doShare sends exactly one media object, chosen in this order: the parameter image,
 * the cached image, a link, or plain text. It also sets ShareManager's cancel-on-resume flag.
 * sendResult reports the outcome and tears everything down, clearing wxApi, removing the receiver
 * and resetting the flag. onActivityResult is unused because results arrive by broadcast.
 */
package com.xd.sharing.mix.impl.wx

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xd.intl.common.utils.BitmapUtil
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

class WeChatShareImpl : AbsShare() {

    companion object {

        /**
         * One name is shared by registration in checkValid and teardown in sendResult, so both act
         * on the same broadcast manager.
         */
        const val WECHAT_SHARE_BROADCAST_NAME = "broadcast_wechat_share"
    }

    /**
     * 调用微信app分享的接口实例
     */
    private var wxApi: IWXAPI? = null

    /**
     * 检查参数是否有效
     */
    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        val appId = XDConfigManager.getInstance().xdConfig?.weChatConfig?.appId
        // 检查配置是否存在
        if (appId.isNullOrEmpty()) {
            sendResult(
                callback,
                ShareResult.Failed(-1, "WeChat app_id not found, check XDConfig.json file")
            )
            return false
        }

        if (shareParam is WeChatShareParam) {
            // 至少需要图片、链接或文字之一
            if (shareParam.imageUrl.isNullOrEmpty()
                && ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()
                && shareParam.linkUrl.isNullOrEmpty()
                && shareParam.contentText.isNullOrEmpty()
            ) {
                sendResult(callback, ShareResult.Failed(-1, "WeChat share param is empty"))
                return false
            }
            // 不支持网络图片
            if (URLUtil.isNetworkUrl(shareParam.imageUrl)) {
                sendResult(
                    callback,
                    ShareResult.Failed(-1, "WeChat share not support network image")
                )
                return false
            }
            // 链接分享需要标题
            val linkUrl = shareParam.linkUrl
            // A title is required only when a link is present; a text-only share needs none.
            if (!linkUrl.isNullOrEmpty() && shareParam.linkTitle.isNullOrEmpty()) {
                sendResult(callback, ShareResult.Failed(-1, "WeChat link title is empty"))
                return false
            }
        }

        // 初始化
        wxApi = WXAPIFactory.createWXAPI(activity, appId)
        wxApi?.registerApp(appId)
        // If createWXAPI returned null, the install check is skipped and validation still passes.
        if (wxApi != null && !wxApi!!.isWXAppInstalled) {
            sendResult(callback, ShareResult.Failed(-3, "WeChat is not installed"))
            return false
        }

        // Codes 0, -1 and -2 map to Success, Cancel and Failed(-4). Any other code sends nothing
        // and leaves the receiver registered. A missing errorCode or errorMsg entry shows up as
        // "null" in the message.
        SimpleLocalBroadcastManager.getBroadCastManager(WECHAT_SHARE_BROADCAST_NAME)
            .registerReceiver { resultCode, data ->
                when (resultCode) {
                    0 -> {
                        sendResult(callback, ShareResult.Success())
                    }
                    -1 -> {
                        sendResult(callback, ShareResult.Cancel)
                    }
                    -2 -> {
                        sendResult(
                            callback,
                            ShareResult.Failed(
                                -4,
                                "WeChat share failed, code: ${data?.get("errorCode")}, msg: ${data?.get("errorMsg")}"
                            )
                        )
                    }
                }
            }
        return true
    }

    /**
     * 实现分享逻辑
     */
    override fun doShare(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ) {
        val param = shareParam as WeChatShareParam

        // 存在图片则其他参数无效，因为分享内容只能是一个 mediaObject
        val imageUrl = param.imageUrl
        // The image branch comes first and ignores the link; contentText goes only into the
        // description.
        if (!imageUrl.isNullOrEmpty()) {
            // The lambda receives the produced Uri and grants read access on it to the
            // com.tencent.mm package; a null Uri ends the share with Failed(-1).
            val imagePath = ShareInternalUtility.getMediaUri(
                activity, imageUrl
            ) { uri: Uri ->
                activity.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }?.toString()
            if (imagePath == null) {
                sendResult(callback, ShareResult.Failed(-1, "WeChat share image url is invalid"))
                return
            }
            val weChatMediaMessage = WXMediaMessage()
            weChatMediaMessage.description = param.contentText ?: ""
            weChatMediaMessage.mediaObject = WXImageObject().apply {
                setImagePath(imagePath)
            }
            sendWeChatShareRequest(weChatMediaMessage, param.sceneType)
            return
        } else {
            // The cached image is used only when the parameter has no imageUrl, with the same
            // permission grant and failure handling.
            val cacheBitmapDataFilePath =
                ShareManager.getInstance().internalCacheImageDataFilePath
            if (!cacheBitmapDataFilePath.isNullOrEmpty()) {
                val imagePath = ShareInternalUtility.getMediaUri(
                    activity, cacheBitmapDataFilePath
                ) { uri: Uri ->
                    activity.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }?.toString()
                if (imagePath == null) {
                    sendResult(callback, ShareResult.Failed(-1, "WeChat share image data is invalid"))
                    return
                }
                val weChatMediaMessage = WXMediaMessage()
                weChatMediaMessage.description = param.contentText ?: ""
                weChatMediaMessage.mediaObject = WXImageObject().apply {
                    setImagePath(imagePath)
                }
                sendWeChatShareRequest(weChatMediaMessage, param.sceneType)
                return
            }
        }

        // 是否分享链接
        if (!param.linkUrl.isNullOrEmpty()) {
            val wxMediaMessage = WXMediaMessage()
            val linkThumbUrlPath = param.linkThumbUri
            // url 路径优先
            if (!linkThumbUrlPath.isNullOrEmpty()) {
                setupThumbData(linkThumbUrlPath, wxMediaMessage)
            } else {
                val cacheThumbDataFilePath =
                    ShareManager.getInstance().internalCacheThumbDataFilePath
                if (!cacheThumbDataFilePath.isNullOrEmpty()) {
                    setupThumbData(cacheThumbDataFilePath, wxMediaMessage)
                }
            }
            // checkValid guarantees a non-empty title here for WeChatShareParam, so the
            // empty-string fallback covers only other parameter types.
            wxMediaMessage.title = param.linkTitle ?: ""
            wxMediaMessage.description = param.linkSummary ?: ""
            wxMediaMessage.mediaObject = WXWebpageObject().apply {
                webpageUrl = param.linkUrl
            }
            sendWeChatShareRequest(wxMediaMessage, param.sceneType)
            return
        }

        // 文本分享
        val weChatMediaMessage = WXMediaMessage()
        weChatMediaMessage.description = param.contentText ?: ""
        weChatMediaMessage.mediaObject = WXTextObject().apply {
            text = param.contentText
        }
        sendWeChatShareRequest(weChatMediaMessage, param.sceneType)
    }

    private fun sendWeChatShareRequest(wxMediaMessage: WXMediaMessage, sceneType: Int) {
        val req = SendMessageToWX.Req()
        // A millisecond timestamp serves as the transaction id, so two requests in the same
        // millisecond would share one.
        req.transaction = System.currentTimeMillis().toString()
        // sceneType 1 posts to the timeline; any other value, including 0, sends to a chat
        // session.
        req.scene =
            if (sceneType == 1) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        req.message = wxMediaMessage
        wxApi?.sendReq(req)

        // Set after sending; sendResult resets it to false when the outcome is delivered.
        ShareManager.getInstance().setShouldCancelShareOnResume(true)
    }

    private fun checkVersionValid(): Boolean {
        return wxApi == null || wxApi!!.wxAppSupportAPI >= 0x27000D00
    }

    /**
     * Left empty because WeChat reports back through the broadcast receiver registered in
     * checkValid.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * 设置 thumb 图片
     */
    private fun setupThumbData(thumbPath: String, wxMediaMessage: WXMediaMessage) {
        try {
            // A null bitmap leaves the message without a thumbnail. A bitmap handed to
            // setThumbImage is then recycled, and any exception is swallowed so the link still
            // goes out.
            BitmapUtil.getThumbBitmap(thumbPath)?.apply {
                wxMediaMessage.setThumbImage(this)
                if (!this.isRecycled) {
                    recycle()
                }
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Every terminal outcome passes through here, so reporting, dropping wxApi, unregistering and
     * removing the broadcast manager, and resetting the flag leave the next share starting fresh.
     */
    private fun sendResult(callback: InternalCallback, result: ShareResult) {
        callback.onShareResult(result)
        wxApi = null
        SimpleLocalBroadcastManager.getBroadCastManager(WECHAT_SHARE_BROADCAST_NAME)
            .unRegisterReceiver()
        SimpleLocalBroadcastManager.removeBroadCastManager(WECHAT_SHARE_BROADCAST_NAME)
        ShareManager.getInstance().setShouldCancelShareOnResume(false)
    }
}
