/*
 * Shares text, images and web pages to Weibo through the Weibo SDK, using one process-wide
 * instance. Each handleShare method checks that the Weibo app is installed and that five seconds
 * have passed since the last share. It then builds a WeiboMultiMessage, keeps the caller's
 * callback and starts XDShareBridgeActivity with the message. doRealShare sends the message from a
 * bridge Activity and stamps the share time. The SDK result arrives through onActivityResult,
 * which hands the intent back to the SDK with this object as listener, so onComplete, onError or
 * onCancel report to the stored callback and then clear it.
 */
package com.xd.share.cn.impl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.xd.intl.common.entities.WeiBoConfig;
import com.xd.intl.common.utils.BitmapUtil;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.share.cn.bridge.XDShareBridgeActivity;
import com.xd.share.cn.callback.XDShareCallback;
import com.xd.share.cn.model.WebPageData;

public class WeiboShareImpl extends AbsShareData implements WbShareCallback {
    /**
     * Enum-holder singleton: the JVM builds INSTANCE, and with it the single WeiboShareImpl, once
     * on first use of Single, so getInstance always returns the same object.
     */
    enum Single {
        INSTANCE;

        WeiboShareImpl weiboShare;

        Single() {
            weiboShare = new WeiboShareImpl();
        }
    }

    public static WeiboShareImpl getInstance() {
        return Single.INSTANCE.weiboShare;
    }

    /**
     * Minimum gap in milliseconds between shares, enforced by checkShareTime.
     */
    private final long SHARE_FREQUENCE = 5000;
    private IWBAPI wbApi;
    /**
     * Set in doRealShare when a share is actually sent; starting at 0 lets the first request pass
     * the frequency check.
     */
    private long lastShareTimeStamp = 0;
    /**
     * Only one pending callback is held: a new accepted request replaces it, and each result
     * handler clears it after reporting.
     */
    private XDShareCallback xdShareCallback;

    private WeiboShareImpl() {
    }

    @Override
    public void init(Activity ctx, Object impInfo) {
        // hasInit becomes true only in onInitSuccess, so after a failed registration a later init
        // call registers again.
        if (hasInit)
            return;

        this.context = ctx;
        // impInfo must be a WeiBoConfig; any other type makes this cast throw ClassCastException.
        WeiBoConfig weiBoConfig = (WeiBoConfig) impInfo;
        AuthInfo authInfo = new AuthInfo(context, weiBoConfig.appId, "", "");
        wbApi = WBAPIFactory.createWBAPI(context);
        wbApi.registerApp(ctx, authInfo, new SdkListener() {
            /**
             * sdk 注册 成功回调
             */
            @Override
            public void onInitSuccess() {
                hasInit = true;
            }

            /**
             * sdk 注册 失败回调
             *
             * @param e 异常
             */
            @Override
            public void onInitFailure(Exception e) {
                TDSLogger.i("XDShare weiboShare init weibo fail error: " + e.getMessage());
                hasInit = false;
            }
        });
    }

    @Override
    protected void handleShareText(int target, String text, XDShareCallback shareCallback) {
        // Installation is checked before frequency, so a missing Weibo app reports -3 even during
        // the cooldown.
        if (!checkInstall(shareCallback))
            return;
        if (!checkShareTime(shareCallback))
            return;

        TextObject textObject = new TextObject();
        textObject.text = text;
        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
        weiboMultiMessage.textObject = textObject;

        // The callback is stored only after every check passes, so a rejected request never
        // replaces the callback of a share that is still pending.
        this.xdShareCallback = shareCallback;
        sendToBridge(weiboMultiMessage);
    }

    @Override
    protected void handleShareImage(int target, String imageUrl, XDShareCallback shareCallback) {
        if (!checkInstall(shareCallback))
            return;
        if (!checkShareTime(shareCallback))
            return;

        // A null path means the image location could not be resolved; the request then fails with
        // -1 and no bridge is started.
        String realImgPath = getImagePath(imageUrl);
        if (realImgPath == null) {
            if (shareCallback != null) {
                shareCallback.onFail(-1, "invalid imageUri");
            }
            return;
        }

        ImageObject imageObject = new ImageObject();
        Bitmap bitmap = BitmapUtil.compressBitmap(realImgPath, 500);
        imageObject.setImageData(bitmap);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
        weiboMultiMessage.imageObject = imageObject;
        this.xdShareCallback = shareCallback;
        sendToBridge(weiboMultiMessage);
    }

    @Override
    protected void handleShareImage(int target, byte[] imageData, XDShareCallback shareCallback) {
        if (!checkInstall(shareCallback))
            return;
        if (!checkShareTime(shareCallback))
            return;

        // Null and zero-length arrays are both rejected with -1.
        if (imageData == null || imageData.length == 0) {
            if (shareCallback != null) {
                shareCallback.onFail(-1, "invalid image bytes");
            }
            return;
        }

        ImageObject imageObject = new ImageObject();
        Bitmap bitmap = BitmapUtil.compressBitmap(imageData, 500);
        imageObject.setImageData(bitmap);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
        weiboMultiMessage.imageObject = imageObject;
        this.xdShareCallback = shareCallback;
        sendToBridge(weiboMultiMessage);
    }

    @Override
    protected void handleShareWebPage(int target, WebPageData webPageData, XDShareCallback shareCallback) {
        if (!checkInstall(shareCallback))
            return;
        if (!checkShareTime(shareCallback))
            return;

        // Text is the title, then the summary when non-empty, then the URL, one per line; e.g.
        // title "A", empty summary and url "u" give "A\nu".
        StringBuilder sb = new StringBuilder(webPageData.title);
        if (!TextUtils.isEmpty(webPageData.summary))
            sb.append("\n").append(webPageData.summary);
        sb.append("\n").append(webPageData.url);

        TextObject textObject = new TextObject();
        textObject.text = sb.toString();
        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
        weiboMultiMessage.textObject = textObject;

        // Thumbnail bytes take priority over thumbUri; an unresolvable thumbUri just drops the
        // image, and the share still goes out as text only. Thumbnails pass 300 to compressBitmap,
        // where full images pass 500.
        if (webPageData.thumbData != null && webPageData.thumbData.length > 0) {
            ImageObject imageObject = new ImageObject();
            Bitmap bitmap = BitmapUtil.compressBitmap(webPageData.thumbData, 300);
            imageObject.setImageData(bitmap);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            weiboMultiMessage.imageObject = imageObject;
        } else if (webPageData.thumbUri != null) {
            String realImgPath = getImagePath(webPageData.thumbUri);
            if (realImgPath != null) {
                ImageObject imageObject = new ImageObject();
                Bitmap bitmap = BitmapUtil.compressBitmap(realImgPath, 300);
                imageObject.setImageData(bitmap);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                weiboMultiMessage.imageObject = imageObject;
            }
        }

        this.xdShareCallback = shareCallback;
        sendToBridge(weiboMultiMessage);
    }

    @Override
    protected boolean isTargetInstalled() {
        return wbApi.isWBAppInstalled();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        wbApi.doResultIntent(data, this);
    }

    private void sendToBridge(WeiboMultiMessage weiboMultiMessage) {
        Intent intent = new Intent(context, XDShareBridgeActivity.class);
        intent.putExtra("params", weiboMultiMessage);
        // The extra "target" is fixed at 2 for every Weibo request sent to the bridge.
        intent.putExtra("target", 2);
        context.startActivity(intent);
    }

    /**
     * Sends the message from the given Activity. Without an initialized wbApi it finishes that
     * Activity if it is still alive and fails with -2. Otherwise it remembers the Activity for
     * clearBridge and records the send time, which starts the five-second cooldown.
     */
    public void doRealShare(Activity bridgeActivity, WeiboMultiMessage weiboMultiMessage) {
        if (wbApi == null) {
            if (bridgeActivity != null && !bridgeActivity.isDestroyed() && !bridgeActivity.isFinishing()) {
                bridgeActivity.finish();
            }

            if (xdShareCallback != null)
                xdShareCallback.onFail(-2, "");
            return;
        }

        this.bridgeActivity = bridgeActivity;
        wbApi.shareMessage(bridgeActivity, weiboMultiMessage, true);
        lastShareTimeStamp = System.currentTimeMillis();
    }

    @Override
    public void onComplete() {
        clearBridge();

        if (xdShareCallback != null)
            xdShareCallback.onSuccess();
        xdShareCallback = null;
    }

    @Override
    public void onError(UiError uiError) {
        clearBridge();

        // uiError.errorMessage is passed on with code -4, the same code used for too-frequent
        // shares.
        if (xdShareCallback != null)
            xdShareCallback.onFail(-4, uiError.errorMessage);
        xdShareCallback = null;
    }

    @Override
    public void onCancel() {
        clearBridge();

        if (xdShareCallback != null)
            xdShareCallback.onCancel();
        xdShareCallback = null;
    }

    private boolean checkShareTime(XDShareCallback shareCallback) {
        // Example: a share sent at 10,000 ms makes a request at 13,000 ms fail, since 3,000 <
        // 5,000; a request at 15,000 ms passes.
        if (System.currentTimeMillis() - lastShareTimeStamp < SHARE_FREQUENCE) {
            if (shareCallback != null) {
                shareCallback.onFail(-4, "分享过于频繁，两次间隔最少 5 秒");
            }
            return false;
        }
        return true;
    }

    private boolean checkInstall(XDShareCallback shareCallback) {
        if (!wbApi.isWBAppInstalled()) {
            if (shareCallback != null)
                shareCallback.onFail(-3, "weibo not installed");
            return false;
        }
        return true;
    }
}
