/*
 * Shares text, images and web pages to QQ (scene 0) or Qzone (any other scene) through the Tencent
 * SDK, as a single shared instance. Each share method refreshes the QQ install state, builds a
 * Bundle of request keys, stores the caller's callback in one field and starts
 * XDShareBridgeActivity with the bundle, scene and a type code (1 image, 2 text, 3 web page).
 * doRealShare receives the bridge activity and picks the SDK call. SDK results reach this listener
 * through onActivityResult; each terminal event deletes any cached image, clears the bridge,
 * notifies the stored callback and drops it, so only one share at a time is tracked.
 */
package com.xd.share.cn.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.entities.QQConfig;
import com.xd.intl.common.utils.BitmapUtil;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.share.cn.bridge.XDShareBridgeActivity;
import com.xd.share.cn.callback.XDShareCallback;
import com.xd.share.cn.model.WebPageData;

import java.io.File;
import java.util.ArrayList;

public class QQShareImpl extends AbsShareData implements IUiListener {
    /**
     * Install flag set by init and refreshed by resetInstallCache before every share, so a QQ
     * install or removal after init is noticed.
     */
    private boolean isAppInstall = false;

    /**
     * Enum holder: the JVM creates the single instance once, when the enum is first initialized.
     */
    enum Single {
        INSTANCE;
        QQShareImpl qqShare = new QQShareImpl();

    }

    private QQShareImpl () {
    }

    public static QQShareImpl getInstance () {
        return Single.INSTANCE.qqShare;
    }

    private Tencent tencent;
    /**
     * Callback of the share in flight. It is a single field, so starting another share replaces
     * it, and it is set to null after any complete, error or cancel event so a late event notifies
     * no one.
     */
    private XDShareCallback xdShareCallback;
    private String clientId;
    /**
     * Path of a cache file written from raw image bytes; clearCache deletes it and resets this to
     * null.
     */
    private String currentCacheImagePath = null;

    @Override
    public void init (Activity context, Object data) {
        // Later init calls are ignored, so a different config passed after the first call never
        // takes effect.
        if (hasInit) {
            return;
        }
        this.context = context;
        // data must be a QQConfig, otherwise the cast throws ClassCastException.
        QQConfig cf = (QQConfig) data;
        clientId = cf.appId;

        Tencent.setIsPermissionGranted(true);
        // The file provider authority is the package name plus ".fileprovider", which must match a
        // provider the app declares.
        tencent = Tencent.createInstance(clientId, context.getApplicationContext(), context.getPackageName() + ".fileprovider");
        isAppInstall = tencent.isQQInstalled(context);
        hasInit = true;
    }

    @Override
    protected void handleShareText (int scene, String content, XDShareCallback xdShareCallback) {
        // The SDK's cached app info is reset first so isQQInstalled gives a fresh answer rather
        // than the state seen at init.
        resetInstallCache();
        if (!checkInstall(xdShareCallback)) {
            return;
        }

        Bundle params = new Bundle();
        // Plain text to scene 0 is refused with code -4. Any other scene sends req_type 3 with the
        // text as summary, and doRealShare routes type 2 to publishToQzone.
        if (scene == 0) {
            if (xdShareCallback != null) {
                xdShareCallback.onFail(-4, "unSupport behavior");
            }
            return;
        } else {
            params.putInt("req_type", 3);
            params.putString("summary", content);
        }

        this.xdShareCallback = xdShareCallback;
        sendToBridge(params, scene, 2);
    }

    @Override
    protected void handleShareImage (int scene, String uri, XDShareCallback xdShareCallback) {
        resetInstallCache();
        if (!checkInstall(xdShareCallback)) {
            return;
        }

        String imagePath = getImagePath(uri);
        if (imagePath == null) {
            if (xdShareCallback != null) {
                xdShareCallback.onFail(-1, "invalid imageUri");
            }
            return;
        }

        Bundle bundle = new Bundle();

        // Scene 0 takes one local path under imageLocalUrl with req_type 5; Qzone takes a list
        // under imageUrl with req_type 3.
        if (scene == 0) {
            bundle.putInt("req_type", 5);
            bundle.putString("imageLocalUrl", imagePath);
        } else {
            ArrayList<String> uris = new ArrayList<>();
            uris.add(imagePath);
            bundle.putInt("req_type", 3);
            bundle.putStringArrayList("imageUrl", uris);
        }

        this.xdShareCallback = xdShareCallback;

        sendToBridge(bundle, scene, 1);
    }

    @Override
    protected void handleShareImage (final int scene, byte[] imageData, final XDShareCallback callback) {
        // The bytes are first written to a cache file. The path is remembered so clearCache
        // deletes the file once QQ reports a result. The install check runs in the String overload
        // called below; a file left by a share that never reached QQ is deleted before the next.
        BitmapUtil.saveImageDataInCache(context, imageData, new Callback<String>() {
            @Override
            public void onCallback (String uri, XDGError error) {
                // An empty uri means the bytes could not be written; the error message is appended
                // when one is given.
                if (TextUtils.isEmpty(uri)) {
                    if (callback != null) {
                        callback.onFail(-1,
                                " imageData parse fail : " + (error == null ? "" : error.getMessage()));
                    }
                } else {
                    clearCache();
                    currentCacheImagePath = uri;
                    handleShareImage(scene, uri, callback);
                }
            }
        });
    }

    @Override
    protected void handleShareWebPage (final int scene, WebPageData webPageData, final XDShareCallback xdShareCallback) {
        resetInstallCache();
        if (!checkInstall(xdShareCallback)) {
            return;
        }

        final Bundle params = new Bundle();
        // The thumbnail path is resolved in place, so the caller's WebPageData object is changed.
        webPageData.thumbUri = getImagePath(webPageData.thumbUri);
        if (scene == 0) {
            params.putInt("req_type", 1);

            params.putString("title", webPageData.title);
            params.putString("summary", webPageData.summary);
            params.putString("targetUrl", webPageData.url);

            // thumbData bytes win over thumbUri. They are cached asynchronously and the bridge is
            // started inside the callback, hence the early return; if caching fails the page is
            // still shared, only without an image.
            if (webPageData.thumbData != null && webPageData.thumbData.length > 0) {
                BitmapUtil.saveImageDataInCache(context, webPageData.thumbData, new Callback<String>() {
                    @Override
                    public void onCallback (String uri, XDGError error) {
                        if (!TextUtils.isEmpty(uri)) {
                            currentCacheImagePath = uri;
                            params.putString("imageUrl", uri);
                        }
                        // The callback is stored here, just before the bridge starts, because the
                        // outer method has already returned.
                        QQShareImpl.this.xdShareCallback = xdShareCallback;
                        sendToBridge(params, scene, 3);
                    }
                });
                return;
            } else if (webPageData.thumbUri != null) {
                params.putString("imageUrl", webPageData.thumbUri);
            }
        } else {
            // Qzone uses the same keys as scene 0, but imageUrl must be a list of paths.
            params.putInt("req_type", 1);

            params.putString("title", webPageData.title);
            params.putString("summary", webPageData.summary);
            params.putString("targetUrl", webPageData.url);

            if (webPageData.thumbData != null && webPageData.thumbData.length > 0) {
                BitmapUtil.saveImageDataInCache(context, webPageData.thumbData, new Callback<String>() {
                    @Override
                    public void onCallback (String uri, XDGError error) {
                        if (!TextUtils.isEmpty(uri)) {
                            currentCacheImagePath = uri;
                            ArrayList<String> uris = new ArrayList<>();
                            uris.add(uri);
                            params.putStringArrayList("imageUrl", uris);
                        }
                        QQShareImpl.this.xdShareCallback = xdShareCallback;
                        sendToBridge(params, scene, 3);
                    }
                });
                return;
            } else if (webPageData.thumbUri != null) {
                ArrayList<String> uris = new ArrayList<>();
                uris.add(webPageData.thumbUri);
                params.putStringArrayList("imageUrl", uris);
            }
        }

        this.xdShareCallback = xdShareCallback;

        sendToBridge(params, scene, 3);
    }

    @Override
    protected boolean isTargetInstalled () {
        return isAppInstall;
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    /**
     * The extras are read back by the bridge activity, which hands the bundle, scene and type to
     * doRealShare.
     */
    private void sendToBridge (Bundle bundle, int scene, int type) {

        Intent intent = new Intent(context, XDShareBridgeActivity.class);
        intent.putExtra("bundle", bundle);
        intent.putExtra("scene", scene);
        intent.putExtra("target", 1);
        intent.putExtra("type", type);

        context.startActivity(intent);
    }

    /**
     * If init never ran, tencent is null: the bridge is finished when still alive and the share
     * fails with -2 and an empty message.
     */
    public void doRealShare (final Activity bridgeActivity, int scene, Bundle bundle, int type) {
        if (tencent == null) {
            if (bridgeActivity != null && !bridgeActivity.isDestroyed() && !bridgeActivity.isFinishing()) {
                bridgeActivity.finish();
            }
            if (xdShareCallback != null) {
                xdShareCallback.onFail(-2, "");
            }
            return;
        }

        this.bridgeActivity = bridgeActivity;
        // Scene 0 always uses shareToQQ; for other scenes image and text use publishToQzone and
        // web pages (type 3) use shareToQzone.
        if (scene == 0) {
            tencent.shareToQQ(bridgeActivity, bundle, this);
        } else {
            // text (2) and image (1) go through publishToQzone
            if (type == 2 || type == 1) {
                tencent.publishToQzone(bridgeActivity, bundle, this);
            } else {
                tencent.shareToQzone(bridgeActivity, bundle, this);
            }
        }
    }

    @Override
    public void onComplete (Object response) {

        // Cleanup runs before the callback, so the cache file and bridge are released whatever the
        // callback does.
        clearCache();

        if (xdShareCallback != null) {
            xdShareCallback.onSuccess();
        }
        xdShareCallback = null;
        TDSLogger.d("XDShare share success");
    }

    @Override
    public void onError (UiError error) {

        clearCache();

        if (xdShareCallback != null) {
            xdShareCallback.onFail(-4, error.errorMessage);
        }
        xdShareCallback = null;
        TDSLogger.d("XDShare share error msg = " + error.errorMessage +
                " detail = " + error.errorDetail);
    }

    @Override
    public void onCancel () {

        clearCache();

        if (xdShareCallback != null) {
            xdShareCallback.onCancel();
        }
        xdShareCallback = null;
        TDSLogger.i("XDShare share cancel");
    }

    /**
     * Warnings are only logged; the stored callback stays in place for the final event.
     */
    @Override
    public void onWarning (int code) {
        TDSLogger.i("XDShare share warning code = " + code);
    }

    /**
     * The result of delete is not checked, so the path is cleared even when the file stays;
     * clearBridge runs in every case.
     */
    private void clearCache () {
        try {
            if (currentCacheImagePath != null) {
                new File(currentCacheImagePath).delete();
                currentCacheImagePath = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        clearBridge();
    }

    /**
     * Needs init to have run, since it uses tencent.
     */
    private void resetInstallCache () {
        Tencent.resetQQAppInfoCache();
        isAppInstall = tencent.isQQInstalled(context);
    }

    /**
     * Reports -3 when QQ is missing; callers stop on false.
     */
    private boolean checkInstall (XDShareCallback xdShareCallback) {
        if (!isAppInstall) {
            if (xdShareCallback != null) {
                xdShareCallback.onFail(-3, "qq client not installed");
            }
            return false;
        }
        return true;
    }
}
