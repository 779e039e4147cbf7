/*
 * Stand-in for the DouYin open SDK's API client (not served from any registry). Instead of the
 * SDK's protocol, share() hands the media to the DouYin app (com.ss.android.ugc.aweme) as a plain
 * ACTION_SEND / ACTION_SEND_MULTIPLE intent, with the title as EXTRA_TEXT. Under it, in the same
 * start, it places the caller's entry activity (Share.Request.callerLocalEntry) with the state of
 * the pending share; Android creates that activity only when the user comes back from DouYin, and
 * handleIntent then answers the pending share with a Share.Response. A plain share intent carries
 * no outcome, so the answer means "handed to DouYin and returned" (errorCode 0).
 */
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.bytedance.sdk.open.aweme.base.IMediaObject;
import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MixObject;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class DouYinOpenApiImpl implements DouYinOpenApi {
    static final String TAG = "DouYinOpenApi";
    static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    /** Extra of the entry-activity intent: the state of the share it answers. */
    static final String EXTRA_SHARE_STATE = "com.bytedance.sdk.open.douyin.share_state";

    /** State of the one share whose answer is still due, null when none is. */
    private static String pendingState;

    private final Activity activity;
    private final DouYinOpenConfig config;
    private final boolean debuggable;

    DouYinOpenApiImpl(Activity activity, DouYinOpenConfig config, boolean debuggable) {
        this.activity = activity;
        this.config = config;
        this.debuggable = debuggable;
    }

    @Override
    public boolean isAppInstalled() {
        try {
            activity.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean isAppSupportMixShare() {
        return isAppInstalled();
    }

    @Override
    public boolean share(Share.Request request) {
        if (config == null) {
            Log.w(TAG, "share: DouYinOpenApiFactory.init was not called");
            return false;
        }
        if (request == null || !isAppInstalled()) {
            Log.w(TAG, "share: no request, or DouYin is not installed");
            return false;
        }
        IMediaObject media = request.mMediaContent == null ? null : request.mMediaContent.mMediaObject;
        List<String> paths = null;
        String fallbackType = "*/*";
        if (media instanceof ImageObject) {
            paths = ((ImageObject) media).mImagePaths;
            fallbackType = "image/*";
        } else if (media instanceof VideoObject) {
            paths = ((VideoObject) media).mVideoPaths;
            fallbackType = "video/*";
        } else if (media instanceof MixObject) {
            paths = ((MixObject) media).mMediaPaths;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                Uri uri = toContentUri(activity, path);
                if (uri != null) {
                    uris.add(uri);
                } else {
                    Log.w(TAG, "share: skipping media DouYin cannot read: " + path);
                }
            }
        }
        if (uris.isEmpty()) {
            Log.w(TAG, "share: the request has no readable media");
            return false;
        }

        Intent send = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        send.setPackage(DOUYIN_PACKAGE);
        send.setType(mimeType(activity, uris, fallbackType));
        if (uris.size() == 1) {
            send.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        ClipData clip = ClipData.newRawUri("douyin", uris.get(0));
        for (int i = 1; i < uris.size(); i++) {
            clip.addItem(new ClipData.Item(uris.get(i)));
        }
        send.setClipData(clip);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String title = request.shareParam == null || request.shareParam.titleObject == null
                ? null : request.shareParam.titleObject.title;
        if (title != null && !title.isEmpty()) {
            send.putExtra(Intent.EXTRA_TEXT, title);
        }
        if (debuggable) {
            Log.d(TAG, "share " + send + " media " + uris + " client " + config.clientKey);
        }
        PackageManager packageManager = activity.getPackageManager();
        if (send.resolveActivity(packageManager) == null) {
            Log.w(TAG, "share: DouYin takes no " + send.getType());
            return false;
        }

        try {
            if (request.callerLocalEntry == null) {
                Log.w(TAG, "share: no callerLocalEntry, so no answer will come back");
                activity.startActivity(send);
            } else {
                String state = UUID.randomUUID().toString();
                Intent entry = new Intent()
                        .setClassName(activity, request.callerLocalEntry)
                        .putExtra(EXTRA_SHARE_STATE, state);
                if (entry.resolveActivity(packageManager) == null) {
                    Log.w(TAG, "share: " + request.callerLocalEntry + " is not declared in the manifest");
                    return false;
                }
                pendingState = state;
                activity.startActivities(new Intent[]{entry, send});
            }
            return true;
        } catch (RuntimeException e) {
            // SecurityException (a Uri that cannot be granted) or another failure to start.
            pendingState = null;
            Log.w(TAG, "share: could not start DouYin", e);
            return false;
        }
    }

    @Override
    public boolean handleIntent(Intent intent, IApiEventHandler eventHandler) {
        if (eventHandler == null) {
            return false;
        }
        String state = null;
        try {
            state = intent == null ? null : intent.getStringExtra(EXTRA_SHARE_STATE);
        } catch (RuntimeException e) {
            Log.w(TAG, "handleIntent: unreadable extras", e);
        }
        if (state == null || !state.equals(pendingState)) {
            // Not an answer, or one already given (e.g. the activity was recreated).
            eventHandler.onErrorIntent(intent);
            return false;
        }
        pendingState = null;
        Share.Response response = new Share.Response();
        response.errorCode = 0;
        eventHandler.onResp(response);
        return true;
    }

    /**
     * A content Uri is kept; an absolute or file:// path is looked up in MediaStore, because file
     * Uris may not leave the app. Anything else (e.g. http) gives null.
     */
    static Uri toContentUri(Context context, String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        if (path.startsWith("content://")) {
            return Uri.parse(path);
        }
        String file = path.startsWith("file://") ? Uri.parse(path).getPath() : path.startsWith("/") ? path : null;
        if (file == null) {
            return null;
        }
        Uri[] tables = {MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI};
        for (Uri table : tables) {
            try (Cursor cursor = context.getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{file}, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return ContentUris.withAppendedId(table, cursor.getLong(0));
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "MediaStore lookup failed for " + file, e);
            }
        }
        return null;
    }

    /** The shared kind of all Uris ("image/*", "video/*"), any type when they mix, else the fallback. */
    static String mimeType(Context context, List<Uri> uris, String fallback) {
        String kind = null;
        for (Uri uri : uris) {
            String type = context.getContentResolver().getType(uri);
            int slash = type == null ? -1 : type.indexOf('/');
            if (slash <= 0) {
                return fallback;
            }
            String next = type.substring(0, slash);
            if (kind == null) {
                kind = next;
            } else if (!kind.equals(next)) {
                return "*/*";
            }
        }
        return kind == null ? fallback : kind + "/*";
    }
}
