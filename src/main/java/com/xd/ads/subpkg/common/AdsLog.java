package com.xd.ads.subpkg.common;

import android.util.Log;

/**
 * Log of the ad-attribution helpers. Debug output is on when the tag is loggable at DEBUG
 * ({@code adb shell setprop log.tag.XDADs DEBUG}).
 */
public class AdsLog {
    private static final String TAG = "XDADs";

    public static boolean debuggable() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
