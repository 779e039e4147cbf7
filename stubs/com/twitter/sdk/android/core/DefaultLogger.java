/*
 * Stand-in for Twitter Kit's default logger (not served from any registry): writes lines at or
 * above the given android.util.Log level to logcat.
 */
package com.twitter.sdk.android.core;

import android.util.Log;

public class DefaultLogger implements Logger {
    private final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public void log(int priority, String tag, String message) {
        if (priority >= logLevel) {
            Log.println(priority, tag, message);
        }
    }
}
