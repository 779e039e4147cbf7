/*
 * Stand-in for the DouYin GB SDK (a game-platform service, not rebuilt here). init succeeds once
 * onCreate has run, as the SDK requires, and fails otherwise; the data-link service writes each
 * report to the log instead of sending it.
 */
package com.bytedance.ttgame.tob.common.host.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.common.host.api.config.InitConfig;
import com.bytedance.ttgame.tob.optional.datalink.api.IDataLinkService;

public class GBCommonSDK {
    private static final String TAG = "GBCommonSDK";
    private static Context appContext;

    private static final IDataLinkService DATA_LINK = new IDataLinkService() {
        @Override
        public boolean onGameActive() {
            Log.i(TAG, "onGameActive");
            return true;
        }

        @Override
        public boolean onAccountRegister(String userId) {
            Log.i(TAG, "onAccountRegister " + userId);
            return true;
        }

        @Override
        public boolean onAccountLogin(String userId, long time) {
            Log.i(TAG, "onAccountLogin " + userId);
            return true;
        }
    };

    public static void onCreate(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void init(Activity activity, InitCallback callback, InitConfig config) {
        if (appContext == null) {
            callback.onFailed(-1, "GBCommonSDK.onCreate was not called");
            return;
        }
        Log.i(TAG, "init channel " + (config == null ? null : config.packageChannel));
        callback.onSuccess();
    }

    public static void setGameActivity(Activity activity) {
        Log.i(TAG, "setGameActivity " + activity);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        return clazz == IDataLinkService.class ? (T) DATA_LINK : null;
    }
}
