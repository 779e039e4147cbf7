/*
 * Stand-in for the entry point of Tencent's QQ open SDK (not served from any registry). Instead
 * of the SDK's own protocol it hands each share to the installed QQ app (com.tencent.mobileqq) as
 * a plain ACTION_SEND intent built from the share Bundle, started for a result. The listener of
 * that share is kept until onActivityResultData reports QQ's answer. Shares that lack input or
 * find QQ missing are refused at once through IUiListener.onError.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

public class Tencent {
    static final String TAG = "Tencent";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private static final int REQUEST_QQ_SHARE = 10103;
    private static final int REQUEST_QZONE_SHARE = 10104;

    private static final int REQ_TYPE_WEB = 1;
    private static final int REQ_TYPE_QZONE_PUBLISH = 3;
    private static final int REQ_TYPE_VIDEO = 4;
    private static final int REQ_TYPE_IMAGE = 5;

    private static final int ERROR_PARAM = -1;
    private static final int ERROR_NOT_INSTALLED = -2;
    private static final int ERROR_FILE = -3;
    private static final int ERROR_START = -4;
    private static final int ERROR_RESULT = -5;

    private static Boolean qqInstalled;
    private static IUiListener pendingListener;

    private final String appId;
    private final Context context;
    private final String authority;

    private Tencent(String appId, Context context, String authority) {
        this.appId = appId;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.authority = authority;
    }

    public static Tencent createInstance(String appId, Context context) {
        return createInstance(appId, context, null);
    }

    /** authority names the app's FileProvider, through which local files are handed to QQ. */
    public static Tencent createInstance(String appId, Context context, String authority) {
        return new Tencent(appId, context, TextUtils.isEmpty(authority) ? null : authority);
    }

    /** The stand-in collects no device data, so the user's consent is only logged. */
    public static void setIsPermissionGranted(boolean granted) {
        Log.i(TAG, "setIsPermissionGranted " + granted);
    }

    public static void resetQQAppInfoCache() {
        qqInstalled = null;
    }

    /** The answer is cached until resetQQAppInfoCache. */
    public boolean isQQInstalled(Context context) {
        if (qqInstalled == null) {
            try {
                context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
                qqInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                qqInstalled = false;
            }
        }
        return qqInstalled;
    }

    /** req_type 1 (web page) or 5 (local image). */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_QQ_SHARE, "shareToQQ", REQ_TYPE_WEB, REQ_TYPE_IMAGE);
    }

    /** req_type 3 (text and/or local images) or 4 (local video). */
    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_QZONE_SHARE, "publishToQzone", REQ_TYPE_QZONE_PUBLISH, REQ_TYPE_VIDEO);
    }

    /** req_type 1 (web page). */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_QZONE_SHARE, "shareToQzone", REQ_TYPE_WEB);
    }

    /**
     * Ends the pending share when requestCode is one of ours: the result goes to listener, or to
     * the listener kept by the share when listener is null. Returns false for other codes.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        IUiListener target = listener != null ? listener : pendingListener;
        pendingListener = null;
        Log.i(TAG, "share result " + requestCode + " " + resultCode);
        if (target == null) {
            return true;
        }
        if (resultCode == Activity.RESULT_OK) {
            JSONObject response = new JSONObject();
            try {
                response.put("ret", 0);
            } catch (JSONException ignored) {
                // "ret" is a valid key and 0 a valid value, so put cannot fail here.
            }
            target.onComplete(response);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            target.onCancel();
        } else {
            target.onError(new UiError(ERROR_RESULT, "QQ returned result code " + resultCode, null));
        }
        return true;
    }

    private void share(Activity activity, Bundle params, IUiListener listener, int requestCode, String method,
                       int... acceptedTypes) {
        Intent intent;
        try {
            if (activity == null || params == null) {
                throw new ShareException(ERROR_PARAM, method + " needs an activity and a params bundle");
            }
            if (!isQQInstalled(activity)) {
                throw new ShareException(ERROR_NOT_INSTALLED, "QQ (" + QQ_PACKAGE + ") is not installed");
            }
            int reqType = params.getInt("req_type", -1);
            boolean accepted = false;
            for (int type : acceptedTypes) accepted |= type == reqType;
            if (!accepted) {
                throw new ShareException(ERROR_PARAM, method + " does not support req_type " + reqType);
            }
            intent = buildIntent(reqType, params);
        } catch (ShareException e) {
            Log.w(TAG, method + " refused: " + e.getMessage());
            if (listener != null) listener.onError(new UiError(e.code, e.getMessage(), e.detail));
            return;
        }

        pendingListener = listener;
        try {
            activity.startActivityForResult(intent, requestCode);
            Log.i(TAG, method + " started for app " + appId);
        } catch (RuntimeException e) {
            // ActivityNotFoundException, or a file Uri refused by the platform (no authority given).
            pendingListener = null;
            Log.w(TAG, method + " could not start QQ", e);
            if (listener != null) listener.onError(new UiError(ERROR_START, "could not start QQ", e.toString()));
        }
    }

    private Intent buildIntent(int reqType, Bundle params) throws ShareException {
        String title = params.getString("title");
        String summary = params.getString("summary");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(QQ_PACKAGE);

        if (reqType == REQ_TYPE_WEB) {
            String targetUrl = params.getString("targetUrl");
            if (TextUtils.isEmpty(targetUrl)) {
                throw new ShareException(ERROR_PARAM, "a web page share needs targetUrl");
            }
            // A plain share intent has no link card, so the page goes as text; imageUrl (the card's
            // thumbnail) is not sent.
            intent.setType("text/plain");
            if (!TextUtils.isEmpty(title)) intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, join(title, summary, targetUrl));
        } else if (reqType == REQ_TYPE_IMAGE) {
            String image = params.getString("imageLocalUrl");
            if (TextUtils.isEmpty(image)) {
                throw new ShareException(ERROR_PARAM, "an image share needs imageLocalUrl");
            }
            intent.setType("image/*");
            putText(intent, summary);
            putStream(intent, toUri("imageLocalUrl", image));
        } else if (reqType == REQ_TYPE_VIDEO) {
            String video = params.getString("videoPath");
            if (TextUtils.isEmpty(video)) {
                throw new ShareException(ERROR_PARAM, "a video share needs videoPath");
            }
            intent.setType("video/*");
            putText(intent, summary);
            putStream(intent, toUri("videoPath", video));
        } else {
            ArrayList<Uri> images = new ArrayList<>();
            for (String image : imageUrls(params)) images.add(toUri("imageUrl", image));
            if (images.isEmpty() && TextUtils.isEmpty(summary)) {
                throw new ShareException(ERROR_PARAM, "a QZone publish needs summary or imageUrl");
            }
            putText(intent, summary);
            if (images.isEmpty()) {
                intent.setType("text/plain");
            } else if (images.size() == 1) {
                intent.setType("image/*");
                putStream(intent, images.get(0));
            } else {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("image/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
                for (Uri uri : images) grantRead(intent, uri);
            }
        }
        return intent;
    }

    /** imageUrl holds one String or an ArrayList of Strings; empty entries are skipped. */
    @SuppressWarnings("deprecation")
    private static ArrayList<String> imageUrls(Bundle params) {
        ArrayList<String> urls = new ArrayList<>();
        Object value = params.get("imageUrl");
        if (value instanceof String && !TextUtils.isEmpty((String) value)) {
            urls.add((String) value);
        } else if (value instanceof ArrayList) {
            for (Object item : (ArrayList<?>) value) {
                if (item instanceof String && !TextUtils.isEmpty((String) item)) urls.add((String) item);
            }
        }
        return urls;
    }

    /** A content:// Uri is passed on; a file path or file:// Uri must name an existing file. */
    private Uri toUri(String key, String value) throws ShareException {
        if (value.startsWith("content://")) {
            return Uri.parse(value);
        }
        String path = value.startsWith("file://") ? Uri.parse(value).getPath() : value;
        File file = new File(path == null ? "" : path);
        if (!file.isFile()) {
            throw new ShareException(ERROR_FILE, key + " is not a local file", value);
        }
        if (authority == null) {
            return Uri.fromFile(file);
        }
        try {
            return FileProvider.getUriForFile(context, authority, file);
        } catch (IllegalArgumentException e) {
            throw new ShareException(ERROR_FILE, key + " is outside the paths of FileProvider " + authority, value);
        }
    }

    private void putStream(Intent intent, Uri uri) throws ShareException {
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        grantRead(intent, uri);
    }

    private void grantRead(Intent intent, Uri uri) throws ShareException {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!"content".equals(uri.getScheme())) {
            return;
        }
        try {
            context.grantUriPermission(QQ_PACKAGE, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (SecurityException e) {
            throw new ShareException(ERROR_FILE, "cannot grant QQ read access to " + uri, e.toString());
        }
    }

    private static void putText(Intent intent, String text) {
        if (!TextUtils.isEmpty(text)) intent.putExtra(Intent.EXTRA_TEXT, text);
    }

    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (TextUtils.isEmpty(part)) continue;
            if (sb.length() > 0) sb.append('\n');
            sb.append(part);
        }
        return sb.toString();
    }

    private static class ShareException extends Exception {
        final int code;
        final String detail;

        ShareException(int code, String message) {
            this(code, message, null);
        }

        ShareException(int code, String message, String detail) {
            super(message);
            this.code = code;
            this.detail = detail;
        }
    }
}
