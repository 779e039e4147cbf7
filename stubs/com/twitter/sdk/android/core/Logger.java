/*
 * Stand-in for Twitter Kit's logger interface (not served from any registry): where the kit
 * writes its log lines.
 */
package com.twitter.sdk.android.core;

public interface Logger {
    /** priority is an android.util.Log level. */
    void log(int priority, String tag, String message);
}
