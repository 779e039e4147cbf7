/*
 * Shares text, images and web pages to WeChat through its open SDK, as a single shared instance;
 * scene 1 targets the timeline and any other scene leaves the request's default. Each share method
 * checks that WeChat is installed and supports the scene, wraps the content in a WXMediaMessage
 * inside a SendMessageToWX.Req and sends it. Every request gets a millisecond timestamp as its
 * transaction id, and the caller's callback is stored under that id in callbackMap. handleCallback
 * takes the transaction id and result code of a response, maps the code to success, cancel or
 * failure for the stored callback and removes the entry. init must run first, since every path
 * uses wxapi.
 */
package com.xd.share.cn.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xd.intl.common.entities.WeChatConfig;
import com.xd.intl.common.utils.BitmapUtil;
import com.xd.share.cn.callback.XDShareCallback;
import com.xd.share.cn.model.WebPageData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WeChatShareImpl extends AbsShareData {
    private final int MAX_THUMB_SIZE = 150;
    private IWXAPI wxapi;

    enum Single {
        INSTANCE;
        WeChatShareImpl weChatShare = new WeChatShareImpl();
    }

    private WeChatShareImpl () {
    }

    public static WeChatShareImpl getInstance () {
        return Single.INSTANCE.weChatShare;
    }

    /**
     * Maps each transaction id to its caller's callback; handleCallback removes the entry whether
     * or not a callback was found.
     */
    private Map<String, XDShareCallback> callbackMap = new HashMap<>();

    /**
     * 分享到微信请在init 的方法里 调用 {@link IWXAPI#registerApp(String)}
     *
     * @param data wechatConfig
     */
    @Override
    public void init (Activity context, Object data) {
        // Later init calls are ignored, so only the first config's appId is registered.
        if (hasInit) {
            return;
        }

        this.context = context;
        //首先注册到微信
        WeChatConfig cfg = (WeChatConfig) data;
        String clientId = cfg.appId;
        // The API is created with signature checking off and the appId is registered before any
        // request is sent.
        wxapi = WXAPIFactory.createWXAPI(context, clientId, false);
        wxapi.registerApp(clientId);
        hasInit = true;
    }

    @Override
    protected void handleShareText (int scene, String content, XDShareCallback xdShareCallback) {
        if (!isAppInstalled(xdShareCallback)) {
            return;
        }

        // checkSupport only limits scene 1, so other scenes pass on version alone.
        if (!checkSupport(scene, xdShareCallback)) {
            return;
        }

        // 初始化一个 WXTextObject
        WXTextObject textObj = new WXTextObject();
        textObj.text = content;

        // 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The same text is set as the message description as well as the text object.
        msg.description = content;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp string is both the request id and the callbackMap key used to find this
        // callback later.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Only scene 1 changes req.scene; any other value keeps the request's default scene.
        if (scene == 1) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        if (xdShareCallback != null) {
            callbackMap.put(req.transaction, xdShareCallback);
        }
        // 调用api接口发送数据到微信
        wxapi.sendReq(req);
    }

    @Override
    protected void handleShareImage (int scene, String uri, XDShareCallback xdShareCallback) {
        if (!isAppInstalled(xdShareCallback)) {
            return;
        }

        if (!checkSupport(scene, xdShareCallback)) {
            return;
        }

        String imagePath = getImagePath(uri);
        if (imagePath == null) {
            if (xdShareCallback != null) {
                xdShareCallback.onFail(-1, "invalid imageUri");
            }
            return;
        }
        // getFileUri returns null when the file does not exist, which is reported as an invalid
        // uri.
        String fileUri = getFileUri(context, new File(imagePath));
        if (fileUri == null) {
            if (xdShareCallback != null) {
                xdShareCallback.onFail(-1, "invalid imageUri");
            }
            return;
        }

        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(fileUri);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        try {
            // 设置缩略图
            msg.thumbData = BitmapUtil.bmpToByteArray(imagePath, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        if (scene == 1) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        if (xdShareCallback != null) {
            callbackMap.put(req.transaction, xdShareCallback);
        }
        // 调用api接口发送数据到微信
        wxapi.sendReq(req);
    }

    @Override
    protected void handleShareImage (int scene, byte[] imageData, XDShareCallback xdShareCallback) {
        if (!isAppInstalled(xdShareCallback)) {
            return;
        }

        if (!checkSupport(scene, xdShareCallback)) {
            return;
        }
        if (imageData == null || imageData.length == 0) {
            if (xdShareCallback != null) {
                xdShareCallback.onFail(-1, "invalid imageData");
            }
            return;
        }

        // The bytes are decoded and compressed into a Bitmap; null means the data could not be
        // decoded, reported as -1.
        Bitmap bitmap = BitmapUtil.compressBitmap(imageData, 1000);
        if (bitmap == null) {
            if (xdShareCallback != null) {
                xdShareCallback.onFail(-1, "invalid imageData");
            }
            return;
        }
        WXImageObject imgObj = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // 设置缩略图
        try {
            // The thumbnail is made from the full bitmap before it is recycled below; errors here
            // only drop the thumbnail.
            Bitmap thumbBitmap = BitmapUtil.getThumbBitmap(bitmap);
            if (thumbBitmap != null) {
                msg.thumbData = BitmapUtil.bmpToByteArray(thumbBitmap, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        if (scene == 1) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        if (xdShareCallback != null) {
            callbackMap.put(req.transaction, xdShareCallback);
        }
        // 调用api接口发送数据到微信
        wxapi.sendReq(req);
    }

    @Override
    protected void handleShareWebPage (int scene, WebPageData webPageData, XDShareCallback xdShareCallback) {
        if (!isAppInstalled(xdShareCallback)) {
            return;
        }

        if (!checkSupport(scene, xdShareCallback)) {
            return;
        }

        WXMediaMessage msg = new WXMediaMessage();
        // title
        msg.title = webPageData.title;
        // With an empty url no media object is set, so the message carries only title, description
        // and thumbnail.
        if (!TextUtils.isEmpty(webPageData.url)) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = webPageData.url;
            msg.mediaObject = webpage;
        }

        // content
        msg.description = webPageData.summary;

        // 设置消息的缩略图
        Bitmap thumbBitmap;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        if (scene == 1) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        // Thumbnail bytes win over thumbUri; after setThumbImage the thumbnail bitmap is recycled
        // because only its encoded form is kept.
        if (webPageData.thumbData != null && webPageData.thumbData.length > 0) {
            if ((thumbBitmap = BitmapUtil.getThumbBitmap(webPageData.thumbData)) != null) {
                msg.setThumbImage(thumbBitmap);
                if (!thumbBitmap.isRecycled()) {
                    thumbBitmap.recycle();
                }
            }
        } else {
            // The thumbUri path may be null or empty, in which case the page is sent with no
            // thumbnail.
            String imagePath = getImagePath(webPageData.thumbUri);
            if (!TextUtils.isEmpty(imagePath)) {
                // 设置缩略图
                try {
                    if ((thumbBitmap = BitmapUtil.getThumbBitmap(imagePath)) != null) {
                        msg.setThumbImage(thumbBitmap);
                        if (!thumbBitmap.isRecycled()) {
                            thumbBitmap.recycle();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        req.message = msg;

        if (xdShareCallback != null) {
            callbackMap.put(req.transaction, xdShareCallback);
        }
        // 调用api接口发送数据到微信
        wxapi.sendReq(req);
    }

    @Override
    protected boolean isTargetInstalled () {
        return wxapi.isWXAppInstalled();
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {

    }

    /**
     * Gives WeChat a readable image location. For example, a missing file gives null; if WeChat's
     * API level is below the threshold, the plain absolute path is returned; otherwise a
     * FileProvider content uri is built and read access is granted to the com.tencent.mm package.
     * The authority must match the app's declared provider.
     */
    public String getFileUri (Context context, File file) {

        if (file == null || !file.exists()) {
            return null;
        }

        if (!checkVersionValid() || !checkAndroidNotBelowN()) {
            return file.getAbsolutePath();
        }

        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri.toString();
    }

    /**
     * Returns true in every case, so this check never forces the plain-path fallback.
     */
    public boolean checkAndroidNotBelowN () {
        return true;
    }

    public boolean checkVersionValid () {
        // Compares WeChat's reported API level with a fixed threshold; at or above it getFileUri
        // uses FileProvider uris.
        return wxapi.getWXAppSupportAPI() >= 0x27000D00;
    }

    /**
     * Reports -3 when WeChat is missing; callers stop on false.
     */
    public boolean isAppInstalled (XDShareCallback xdShareCallback) {
        if (wxapi.isWXAppInstalled()) {
            return true;
        }
        if (xdShareCallback != null) {
            xdShareCallback.onFail(-3, "WeChat not installed");
        }
        return false;
    }

    private boolean checkSupport (int scene, XDShareCallback xdShareCallback) {
        // Timeline sharing needs WeChat's API level to reach TIMELINE_SUPPORTED_SDK_INT; below it
        // the share fails with -4.
        if (scene == 1 && wxapi.getWXAppSupportAPI() < Build.TIMELINE_SUPPORTED_SDK_INT) {
            if (xdShareCallback != null) {
                xdShareCallback.onFail(-4, "current wechat version not support share to timeline");
            }
            return false;
        }
        return true;
    }

    /**
     * An empty transaction id returns at once without touching the map. For a stored id "123",
     * ERR_OK calls onSuccess, ERR_USER_CANCEL calls onCancel, and any other code calls onFail with
     * -4 and errStr.
     */
    public void handleCallback (String transaction, int errCode, String errStr) {
        if (TextUtils.isEmpty(transaction)) {
            return;
        }
        XDShareCallback callback = callbackMap.get(transaction);
        if (callback != null) {
            if (errCode == BaseResp.ErrCode.ERR_OK) {
                callback.onSuccess();
            } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                callback.onCancel();
            } else {
                callback.onFail(-4, errStr);
            }
        }
        // The entry is removed even when no callback was stored, so each id is handled at most
        // once.
        callbackMap.remove(transaction);
    }
}
