/*
 * Stand-in for the DouYin open SDK's factory (not served from any registry). It keeps the config
 * set by init and the debug flag, and creates API clients that talk to the DouYin app through
 * plain Android share intents instead of the SDK's own protocol.
 */
package com.bytedance.sdk.open.douyin;

import android.app.Activity;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {
    private static DouYinOpenConfig config;
    private static boolean debuggable;

    public static void init(DouYinOpenConfig config) {
        DouYinOpenApiFactory.config = config;
    }

    /** The config set by init, or null before init. */
    public static DouYinOpenConfig getConfig() {
        return config;
    }

    public static void setDebuggable(boolean debuggable) {
        DouYinOpenApiFactory.debuggable = debuggable;
    }

    /** Never null. Without init the client can still check the app and handle intents, but not share. */
    public static DouYinOpenApi create(Activity activity) {
        return new DouYinOpenApiImpl(activity, config, debuggable);
    }
}
