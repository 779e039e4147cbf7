/*
 * Stand-in for ByteDance AppLog (an ad service, not rebuilt here). Events are written to the log,
 * and to the configured logger when logging is on, instead of being uploaded; like the SDK,
 * nothing is accepted before init.
 */
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class AppLog {
    private static final String TAG = "AppLog";
    private static InitConfig config;

    public static void setEncryptAndCompress(boolean enable) {
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        log("init " + initConfig.appId + " channel " + initConfig.channel);
    }

    public static void init(Context context, InitConfig initConfig, Activity activity) {
        init(context, initConfig);
    }

    public static void setUserUniqueID(String id) {
        checkInit();
        log("setUserUniqueID " + id);
    }

    public static void onEventV3(String event, JSONObject params) {
        checkInit();
        log("onEventV3 " + event + " " + params);
    }

    private static void checkInit() {
        if (config == null) throw new IllegalStateException("AppLog is not initialized");
    }

    private static void log(String msg) {
        Log.i(TAG, msg);
        if (config != null && config.logEnable && config.logger != null) config.logger.log(msg, null);
    }
}
