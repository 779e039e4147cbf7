/*
 * Stand-in for the typed actions of Tencent's GDT user-action SDK: each becomes a logged action.
 */
package com.qq.gdt.action;

import android.util.Log;

/**
 * Each typed action only becomes one log line, the action name followed by its values separated by
 * spaces, and nothing is reported to the ad service; any call before GDTAction.init throws
 * IllegalStateException.
 */
public class ActionUtils {

    private static void log(String action, Object... values) {
        GDTAction.checkInit();
        StringBuilder sb = new StringBuilder(action);
        for (Object value : values) sb.append(' ').append(value);
        Log.i(GDTAction.TAG, sb.toString());
    }

    public static void onRegister(String method, boolean success) {
        log("REGISTER", method, success);
    }

    public static void onLogin(String method, boolean success) {
        log("LOGIN", method, success);
    }

    public static void onQuestFinish(String id, String type, String name, int num, String desc, boolean success) {
        log("QUEST", id, type, name, num, desc, success);
    }

    public static void onUpdateLevel(int level) {
        log("UPDATE_LEVEL", level);
    }

    public static void onViewContent(String type, String name, String id) {
        log("VIEW_CONTENT", type, name, id);
    }

    public static void onAddToCart(String type, String name, String id, int num, boolean success) {
        log("ADD_TO_CART", type, name, id, num, success);
    }

    public static void onCheckout(String type, String name, String id, int num, boolean isVirtualCurrency,
                                  String virtualCurrency, String currency, boolean success) {
        log("CHECKOUT", type, name, id, num, isVirtualCurrency, virtualCurrency, currency, success);
    }

    public static void onPurchase(String type, String name, String id, int num, String channel, String currency,
                                  int amount, boolean success) {
        log("PURCHASE", type, name, id, num, channel, currency, amount, success);
    }

    public static void onAddPaymentChannel(String channel, boolean success) {
        log("ADD_PAYMENT_CHANNEL", channel, success);
    }
}
