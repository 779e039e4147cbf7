/*
 * Validates and runs a share to Twitter through the Twitter SDK's tweet composer, then reports one
 * result to the caller. checkValid must run first: it rejects missing consumer credentials or
 * empty content, initializes the SDK and stores the callback. doShare builds the composer intent
 * and starts it for a result. onActivityResult turns the returned result code into a ShareResult.
 * sendResult delivers each outcome and clears the stored callback, so a share reports at most once
 * through that field.
 */
package com.xd.sharing.mix.impl.twitter

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.tweetcomposer.TweetComposer
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility
import java.net.URI

class TwitterShareImpl : AbsShare() {

    companion object {

        /**
         * Tags the composer activity so onActivityResult can ignore results from other requests.
         */
        private const val TWITTER_SHARE_REQUEST_CODE = 1001
    }

    /**
     * Set only when checkValid passes and cleared by sendResult; if a result arrives after it was
     * cleared, the safe call in sendResult drops it silently.
     */
    private var callback: InternalCallback? = null

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // 检查必要配置是否存在
        val consumerKey = XDConfigManager.getInstance().xdConfig?.twitterConfig?.consumerKey
        val consumerSecret =
            XDConfigManager.getInstance().xdConfig?.twitterConfig?.consumerSecret
        // isNullOrEmpty treats a missing config section, a missing key and an empty string alike,
        // and the check fails before any SDK setup.
        if (consumerKey.isNullOrEmpty() || consumerSecret.isNullOrEmpty()) {
            sendResult(
                callback,
                ShareResult.Failed(
                    -1,
                    "Twitter consumerKey or consumerSecret not found, check XDConfig.json file"
                )
            )
            return false
        }

        // The content check applies only to TwitterShareParam; other parameter types skip it and
        // go on to initialization.
        if (shareParam is TwitterShareParam) {
            // 至少需要图片、链接或文字之一
            if (shareParam.imageUrl.isNullOrEmpty()
                && ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()
                && shareParam.linkUrl.isNullOrEmpty()
                && shareParam.contentText.isNullOrEmpty()
            ) {
                sendResult(callback, ShareResult.Failed(-1, "Twitter share param is empty"))
                return false
            }
        }

        // 初始化
        val twitterConfig: TwitterConfig = TwitterConfig.Builder(activity)
            .logger(DefaultLogger(Log.DEBUG))
            .twitterAuthConfig(TwitterAuthConfig(consumerKey, consumerSecret))
            .debug(true)
            .build()
        // Runs on every successful check, with debug logging enabled.
        Twitter.initialize(twitterConfig)

        // Stored only after every check passes, so failed checks leave no callback for
        // onActivityResult.
        this.callback = callback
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
        val param: TwitterShareParam = shareParam as TwitterShareParam
        try {
            // 构建 Intent，由 twitter SDK 实现
            val tweetComposerBuilder = TweetComposer.Builder(activity)
            // 添加要分享的文字
            val contentText = param.contentText
            if (!contentText.isNullOrEmpty()) {
                tweetComposerBuilder.text(contentText)
            }
            // 添加要分享的链接
            val linkUrl = param.linkUrl
            if (!linkUrl.isNullOrEmpty()) {
                // URI.create rejects malformed strings, and toURL rejects relative URIs; for
                // example "example.com/page" has no scheme and throws, which the catch below
                // reports as Failed(-4).
                tweetComposerBuilder.url(URI.create(linkUrl).toURL())
            }
            // 添加要分享的图片（链接优先，链接找不到图片只能使用内部缓存 bitmap）
            val imageUrl = param.imageUrl
            // An explicit imageUrl wins; the cached file is used only when imageUrl is empty, and
            // with neither, the tweet carries no image.
            if (imageUrl.isNullOrEmpty()) {
                if (!ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()) {
                    tweetComposerBuilder.image(
                        ShareInternalUtility.getMediaUri(
                            activity, ShareManager.getInstance().internalCacheImageDataFilePath
                        )
                    )
                }
            } else {
                tweetComposerBuilder.image(
                    ShareInternalUtility.getMediaUri(
                        activity, imageUrl
                    )
                )
            }
            // Success is not reported here; the outcome arrives later through onActivityResult
            // with this request code.
            activity.startActivityForResult(
                tweetComposerBuilder.createIntent(),
                TWITTER_SHARE_REQUEST_CODE
            )
        } catch (e: Exception) {
            TDSLogger.e("TwitterShareImpl shareImpl failed, error: ${e.message}")
            // Reports through the callback argument rather than the stored field, though
            // sendResult still clears the field.
            sendResult(callback, ShareResult.Failed(-4, "Twitter share failed, error: ${e.message}"))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != TWITTER_SHARE_REQUEST_CODE) {
            return
        }
        // RESULT_OK maps to Success, RESULT_CANCELED to Cancel, and any other code to Failed(-4)
        // with the code in the message.
        when (resultCode) {
            Activity.RESULT_OK -> {
                sendResult(callback, ShareResult.Success())
            }
            Activity.RESULT_CANCELED -> {
                sendResult(callback, ShareResult.Cancel)
            }
            else -> {
                sendResult(
                    callback,
                    ShareResult.Failed(-4, "Twitter share failed, resultCode: $resultCode, unknown error")
                )
            }
        }
    }

    private fun sendResult(callback: InternalCallback?, result: ShareResult) {
        callback?.onShareResult(result)
        // Clearing it makes later results for the same share no-ops.
        this.callback = null
    }
}
