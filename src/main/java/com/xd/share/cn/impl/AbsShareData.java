package com.xd.share.cn.impl;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.share.cn.callback.XDShareCallback;
import com.xd.share.cn.model.WebPageData;

import java.io.File;

/**
 * Base of the CN sharers. The public share calls refuse with -2 until init has succeeded, then hand
 * the share to the platform's handle* method, which checks the app and reports through the
 * callback. scene picks the platform's target, e.g. WeChat session (0) or timeline (1).
 */
public abstract class AbsShareData {
    protected boolean hasInit;
    /** The activity given to init; shares start their activities from it. */
    protected Activity context;
    /** The live XDShareBridgeActivity of the pending share, closed by clearBridge. */
    protected Activity bridgeActivity;

    public abstract void init (Activity context, Object data);

    public abstract void onActivityResult (int requestCode, int resultCode, Intent data);

    protected abstract void handleShareText (int scene, String content, XDShareCallback xdShareCallback);

    protected abstract void handleShareImage (int scene, String uri, XDShareCallback xdShareCallback);

    protected abstract void handleShareImage (int scene, byte[] imageData, XDShareCallback xdShareCallback);

    protected abstract void handleShareWebPage (int scene, WebPageData webPageData, XDShareCallback xdShareCallback);

    protected abstract boolean isTargetInstalled ();

    /** False before init, so the game can hide the platform's share button. */
    public boolean isInstalled () {
        return hasInit && isTargetInstalled();
    }

    public void shareText (int scene, String content, XDShareCallback xdShareCallback) {
        if (checkInit(xdShareCallback)) {
            handleShareText(scene, content, xdShareCallback);
        }
    }

    /** uri is a file path, a file uri or a content uri of a local image. */
    public void shareImage (int scene, String uri, XDShareCallback xdShareCallback) {
        if (checkInit(xdShareCallback)) {
            handleShareImage(scene, uri, xdShareCallback);
        }
    }

    public void shareImage (int scene, byte[] imageData, XDShareCallback xdShareCallback) {
        if (checkInit(xdShareCallback)) {
            handleShareImage(scene, imageData, xdShareCallback);
        }
    }

    public void shareWebPage (int scene, WebPageData webPageData, XDShareCallback xdShareCallback) {
        if (!checkInit(xdShareCallback)) {
            return;
        }
        if (webPageData == null) {
            if (xdShareCallback != null) {
                xdShareCallback.onFail(-1, "invalid webPageData");
            }
            return;
        }
        handleShareWebPage(scene, webPageData, xdShareCallback);
    }

    /**
     * The local path of a file path, file uri or content uri (its MediaStore data column); null
     * when it names no existing file.
     */
    protected String getImagePath (String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        String path = uri;
        Uri parsed = Uri.parse(uri);
        if ("file".equals(parsed.getScheme())) {
            path = parsed.getPath();
        } else if ("content".equals(parsed.getScheme())) {
            path = null;
            try (Cursor cursor = context.getContentResolver().query(parsed,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            } catch (Exception e) {
                TDSLogger.w("XDShare can't resolve " + uri + ": " + e.getMessage());
            }
        }
        return path != null && new File(path).isFile() ? path : null;
    }

    /** Finishes the bridge activity of the share that has just reported its result. */
    protected void clearBridge () {
        if (!ActivityUtils.isActivityNotAlive(bridgeActivity)) {
            bridgeActivity.finish();
        }
        bridgeActivity = null;
    }

    private boolean checkInit (XDShareCallback xdShareCallback) {
        if (hasInit) {
            return true;
        }
        if (xdShareCallback != null) {
            xdShareCallback.onFail(-2, "XDShare not initialized");
        }
        return false;
    }
}
