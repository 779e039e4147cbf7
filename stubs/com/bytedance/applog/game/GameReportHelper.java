/*
 * Stand-in for ByteDance AppLog's game events: each becomes an AppLog v3 event with its fields.
 */
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GameReportHelper {

    private static void event(String name, Object... keyValues) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) params.put((String) keyValues[i], keyValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        AppLog.onEventV3(name, params);
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        event("register", "method", method, "is_success", isSuccess);
    }

    public static void onEventLogin(String method, boolean isSuccess) {
        event("log_in", "method", method, "is_success", isSuccess);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNum,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        event("purchase", "content_type", contentType, "content_name", contentName, "content_id", contentId,
                "content_num", contentNum, "payment_channel", paymentChannel, "currency", currency,
                "is_success", isSuccess, "currency_amount", currencyAmount);
    }

    public static void onEventUpdateLevel(int level) {
        event("update_level", "level", level);
    }

    public static void onEventViewContent(String contentType, String contentName, String contentId) {
        event("view_content", "content_type", contentType, "content_name", contentName, "content_id", contentId);
    }

    public static void onEventAddCart(String contentType, String contentName, String contentId, int contentNum,
                                      boolean isSuccess) {
        event("add_to_cart", "content_type", contentType, "content_name", contentName, "content_id", contentId,
                "content_num", contentNum, "is_success", isSuccess);
    }

    public static void onEventQuest(String questId, String questName, String questType, int questNo,
                                    boolean isSuccess, String desc) {
        event("quest", "quest_id", questId, "quest_name", questName, "quest_type", questType, "quest_no", questNo,
                "is_success", isSuccess, "description", desc);
    }

    public static void onEventCheckOut(String contentType, String contentName, String contentId, int contentNum,
                                       boolean isVirtualCurrency, String virtualCurrency, String currency,
                                       boolean isSuccess, int currencyAmount) {
        event("check_out", "content_type", contentType, "content_name", contentName, "content_id", contentId,
                "content_num", contentNum, "is_virtual_currency", isVirtualCurrency,
                "virtual_currency", virtualCurrency, "currency", currency, "is_success", isSuccess,
                "currency_amount", currencyAmount);
    }

    public static void onEventAccessPaymentChannel(String paymentChannel, boolean isSuccess) {
        event("access_payment_channel", "payment_channel", paymentChannel, "is_success", isSuccess);
    }

    public static void onEventAccessAccount(String accountType, boolean isSuccess) {
        event("access_account", "account_type", accountType, "is_success", isSuccess);
    }
}
