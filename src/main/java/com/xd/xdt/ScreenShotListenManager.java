/*
 * startListen registers a ContentObserver on the images table, and stopListen removes it. On each
 * change the newest image row is queried and its path passed to the listener if isScreenShot
 * accepts it. Two fields carry state across changes: startListenSeconds excludes images added
 * before listening began, and lastPath makes repeated notifications for one file report it only
 * once.
 */
package com.xd.xdt;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import java.util.Locale;

/**
 * Watches the MediaStore images table and reports each new image whose path looks like a
 * screenshot. Used below API 34, where Activity.ScreenCaptureCallback does not exist.
 */
public class ScreenShotListenManager {
    private static final String TAG = "ScreenShotListen";
    /**
     * Matched as substrings of the lowercased full path, so a folder such as Pictures/Screenshots
     * matches as well as a file name.
     */
    private static final String[] KEYWORDS = {
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap", "截屏"
    };
    /**
     * Order matters: handleMediaContentChange reads column 0 as the path and column 1 as the time
     * added.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED
    };
    /** An image added longer ago than this (seconds) is not a fresh capture. */
    private static final long MAX_AGE_SECONDS = 10;

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }

    private final Context context;
    /**
     * When null, changes are still queried but nothing is reported and lastPath is not updated.
     */
    private OnScreenShotListener listener;
    private ContentObserver observer;
    /**
     * Epoch seconds, the same unit as DATE_ADDED, so the two compare directly.
     */
    private long startListenSeconds;
    private String lastPath;

    private ScreenShotListenManager(Context context) {
        this.context = context;
    }

    public static ScreenShotListenManager newInstance(Context context) {
        return new ScreenShotListenManager(context);
    }

    public void setListener(OnScreenShotListener listener) {
        this.listener = listener;
    }

    public void startListen() {
        // A second start is ignored and does not reset startListenSeconds.
        if (observer != null) return;
        startListenSeconds = System.currentTimeMillis() / 1000;
        // The main-looper Handler makes onChange, the query and the listener all run on the main
        // thread.
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                // Ignores selfChange and which uri changed; it always looks at the newest row of
                // the whole table.
                handleMediaContentChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
        };
        // notifyForDescendants true lets changes to single image uris under the table trigger
        // onChange too.
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public void stopListen() {
        if (observer == null) return;
        // startListenSeconds stays, but a later startListen sets it afresh.
        context.getContentResolver().unregisterContentObserver(observer);
        observer = null;
    }

    private void handleMediaContentChange(Uri contentUri) {
        // Sorting by time added, then by _ID, both descending, puts the newest image first; rows
        // added in the same second go to the higher id.
        try (Cursor cursor = context.getContentResolver().query(contentUri, PROJECTION, null, null,
                MediaStore.Images.ImageColumns.DATE_ADDED + " DESC, " + MediaStore.Images.ImageColumns._ID + " DESC")) {
            // A null cursor or an empty table reports nothing.
            if (cursor == null || !cursor.moveToFirst()) return;
            String path = cursor.getString(0);
            long dateAdded = cursor.getLong(1);
            if (isScreenShot(path, dateAdded) && listener != null) {
                // Stored only when reported, so the next notification for the same file is
                // rejected.
                lastPath = path;
                listener.onShot(path);
            }
        } catch (Exception e) {
            // Any failure to query or read the row is logged, and that change is dropped.
            Log.e(TAG, "query media store failed: " + e.getMessage());
        }
    }

    private boolean isScreenShot(String path, long dateAddedSeconds) {
        if (path == null || path.equals(lastPath)) return false;
        long now = System.currentTimeMillis() / 1000;
        // Example: listening starts at 1000. An image added at 995 is rejected as older than
        // listening. At now=1020, one added at 1005 is 15 s old and rejected. One added at 1012 is
        // 8 s old and passes on to the keyword test.
        if (dateAddedSeconds < startListenSeconds || now - dateAddedSeconds > MAX_AGE_SECONDS) return false;
        String lower = path.toLowerCase(Locale.ROOT);
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) return true;
        }
        return false;
    }
}
