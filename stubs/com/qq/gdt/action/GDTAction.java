/*
 * Stand-in for Tencent's GDT user-action SDK (an ad service, not rebuilt here). Actions are
 * written to the log instead of being uploaded; like the SDK, nothing is accepted before init.
 */
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class GDTAction {
    static final String TAG = "GDTAction";
    private static String userActionSetId;

    public static void init(Context context, String userActionSetId, String appSecretKey) {
        GDTAction.userActionSetId = userActionSetId;
        Log.i(TAG, "init " + userActionSetId);
    }

    public static void logAction(String actionType) {
        logAction(actionType, null);
    }

    public static void logAction(String actionType, JSONObject params) {
        checkInit();
        Log.i(TAG, "logAction " + actionType + " " + params);
    }

    public static void setUserUniqueId(String userUniqueId) {
        checkInit();
        Log.i(TAG, "setUserUniqueId " + userUniqueId);
    }

    public static String getClickID(Context context) {
        checkInit();
        return "";
    }

    static void checkInit() {
        if (userActionSetId == null) throw new IllegalStateException("GDTAction is not initialized");
    }
}
