/*
 * Stand-in for the XHS share SDK's entry point (not served from any registry). registerApp only
 * checks and keeps the app key. shareNote, instead of the SDK's protocol, hands the note to the
 * XHS app (com.xingin.xhs) as a plain ACTION_SEND / ACTION_SEND_MULTIPLE intent (title and content
 * as EXTRA_TEXT, media as EXTRA_STREAM) and reports onSuccess once XHS is started, since a share
 * intent carries no outcome; any check that fails is reported at once through onError2.
 * release() drops the callback and the registration.
 */
package com.xingin.xhssharesdk;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;

import java.util.ArrayList;
import java.util.UUID;

public class XhsShareSdk {
    static final String TAG = "XhsShareSdk";

    /** registerApp: the app key is null or empty. */
    public static final int ERROR_APP_KEY_EMPTY = -1;
    /** shareNote: registerApp has not succeeded (or release was called). */
    public static final int ERROR_NOT_REGISTERED = -2;
    /** shareNote: the XHS app is not installed. */
    public static final int ERROR_XHS_NOT_INSTALLED = -3;
    /** shareNote: the note has no image or video XHS can read. */
    public static final int ERROR_NO_MEDIA = -4;
    /** shareNote: the XHS app could not be started with the note. */
    public static final int ERROR_START_FAILED = -5;

    private static String appKey;
    private static boolean enableLog;
    private static XhsShareCallback shareCallback;

    /** Reports to callback (may be null) at once; an empty key fails with ERROR_APP_KEY_EMPTY. */
    public static void registerApp(Context context, String appKey, XhsShareGlobalConfig config,
                                   XhsShareRegisterCallback callback) {
        if (appKey == null || appKey.isEmpty()) {
            XhsShareSdk.appKey = null;
            if (callback != null) {
                callback.onError(ERROR_APP_KEY_EMPTY, "XHS appKey is empty", null);
            }
            return;
        }
        XhsShareSdk.appKey = appKey;
        enableLog = config != null && config.enableLog;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static void setShareCallback(XhsShareCallback callback) {
        shareCallback = callback;
    }

    /** Returns the session id that the share callback reports. */
    public static String shareNote(Context context, XhsNote note) {
        String sessionId = UUID.randomUUID().toString();
        XhsShareCallback callback = shareCallback;
        if (appKey == null) {
            fail(callback, sessionId, ERROR_NOT_REGISTERED, "XhsShareSdk.registerApp has not succeeded", null);
            return sessionId;
        }
        if (!XhsShareSdkTools.isXhsInstalled(context)) {
            fail(callback, sessionId, ERROR_XHS_NOT_INSTALLED, "XHS is not installed", null);
            return sessionId;
        }
        ArrayList<String> paths = new ArrayList<>();
        String text = null;
        if (note != null) {
            paths.addAll(note.imagePaths);
            if (note.videoPath != null) {
                paths.add(note.videoPath);
            }
            text = join(note.title, note.content);
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            Uri uri = toContentUri(context, path);
            if (uri != null) {
                uris.add(uri);
            } else {
                Log.w(TAG, "skipping media XHS cannot read: " + path);
            }
        }
        if (uris.isEmpty()) {
            fail(callback, sessionId, ERROR_NO_MEDIA, "the note has no image or video XHS can read", null);
            return sessionId;
        }

        Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        intent.setPackage(XhsShareSdkTools.XHS_PACKAGE);
        intent.setType(mimeType(context, uris));
        if (uris.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        ClipData clip = ClipData.newRawUri("xhs", uris.get(0));
        for (int i = 1; i < uris.size(); i++) {
            clip.addItem(new ClipData.Item(uris.get(i)));
        }
        intent.setClipData(clip);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (enableLog) {
            Log.d(TAG, "share " + sessionId + " " + intent + " media " + uris);
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // ActivityNotFoundException (XHS rejects the type) or SecurityException (a Uri that
            // cannot be granted).
            fail(callback, sessionId, ERROR_START_FAILED, "could not start XHS: " + e.getMessage(), e);
            return sessionId;
        }
        if (callback != null) {
            callback.onSuccess(sessionId);
        }
        return sessionId;
    }

    public static void release() {
        shareCallback = null;
        appKey = null;
        enableLog = false;
    }

    private static void fail(XhsShareCallback callback, String sessionId, int code, String message, Throwable e) {
        Log.w(TAG, "share " + sessionId + " failed: " + code + " " + message);
        if (callback != null) {
            callback.onError2(sessionId, code, code, message, e);
        }
    }

    private static String join(String title, String content) {
        boolean hasTitle = title != null && !title.isEmpty();
        boolean hasContent = content != null && !content.isEmpty();
        if (hasTitle && hasContent) {
            return title + "\n" + content;
        }
        return hasTitle ? title : hasContent ? content : null;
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

    /** The shared kind of all Uris ("image/*", "video/*"), else any type. */
    static String mimeType(Context context, ArrayList<Uri> uris) {
        String kind = null;
        for (Uri uri : uris) {
            String type = context.getContentResolver().getType(uri);
            int slash = type == null ? -1 : type.indexOf('/');
            String next = slash > 0 ? type.substring(0, slash) : null;
            if (next == null || (kind != null && !kind.equals(next))) {
                return "*/*";
            }
            kind = next;
        }
        return kind + "/*";
    }
}
