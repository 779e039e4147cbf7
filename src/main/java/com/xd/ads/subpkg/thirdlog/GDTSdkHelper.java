/*
 * Bridges the app's ad-tracking calls to the GDT action SDK. init checks its two keys, starts the
 * SDK and logs a START_APP action. After that, each onEvent method pulls named fields out of a
 * JSONObject and forwards them to ActionUtils, and trackEvent routes an XDADsActionType either to
 * the matching method or to a named custom action. Exceptions from parsing or from the SDK are
 * caught inside each method, written to AdsLog and, when a callback is set, reported to it: parse
 * failures (missing key, wrong type, null params) as PARAMS_ERROR and anything else as
 * OTHER_ERROR. The callback sits in one static field shared by every call, so it must be set
 * before the calls whose errors it should see.
 */
package com.xd.ads.subpkg.thirdlog;

import android.content.Context;
import android.text.TextUtils;

import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;
import com.xd.ads.subpkg.XDADsCallback;
import com.xd.ads.subpkg.common.AdsLog;
import com.xd.ads.subpkg.constant.XDADsActionType;

import org.json.JSONException;
import org.json.JSONObject;

public class GDTSdkHelper {

    /**
     * Receives every error report from this class; while it is null, errors are only logged. Being
     * static, one callback serves all callers, and a later set replaces the earlier one.
     */
    private static XDADsCallback xdaDsCallback;

    /**
     * Returns true only when both keys are non-empty and both GDTAction.init and the first
     * logAction complete; every other path reports OTHER_ERROR and returns false.
     */
    public static boolean init(Context context, String userActionSetId, String appSecretKey) {
        // TextUtils.isEmpty treats null and "" alike, so either missing key stops here before the
        // SDK is touched.
        if (TextUtils.isEmpty(userActionSetId) || TextUtils.isEmpty(appSecretKey)) {
            sendErrorCallback("GDT init error, userActionSetID or appSecretKey is invalid, please check!");
            return false;
        }
        try {
            GDTAction.init(context, userActionSetId, appSecretKey);
            // Sits in the same try as init, so a throw from either call makes init return false.
            GDTAction.logAction("START_APP");
        } catch (Throwable t) {
            sendErrorCallback("init", t);
            return false;
        }
        return true;
    }

    public static XDADsCallback getXdaDsCallback() {
        return xdaDsCallback;
    }

    public static void setXdaDsCallback(XDADsCallback xdaDsCallback) {
        GDTSdkHelper.xdaDsCallback = xdaDsCallback;
    }

    /**
     * Passes the name and params to GDTAction.logAction unchanged. Unlike the TT helper, the name
     * is not checked, so an empty or null name goes through and only a throw from the SDK is
     * reported.
     */
    public static void onCustomEvent(String eventType, JSONObject params) {
        try {
            GDTAction.logAction(eventType, params);
        } catch (Throwable t) {
            sendErrorCallback("onCustomEvent", t);
        }
    }

    /**
     * Reads the "userUniqueID" key, with a capital ID. A null params object or a missing key
     * raises NullPointerException or JSONException, which the first catch reports as PARAMS_ERROR;
     * an empty string is rejected separately with its own message.
     */
    public static void setUserUniqueId(JSONObject params) {
        try {
            String userUniqueId = params.getString("userUniqueID");
            if (TextUtils.isEmpty(userUniqueId)) {
                sendJSONErrorCallback("setUserUniqueId userUniqueId can't be null or empty, please check!");
                return;
            }
            GDTAction.setUserUniqueId(userUniqueId);
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("setUserUniqueId", e);
        } catch (Throwable t) {
            t.printStackTrace();
            sendErrorCallback("setUserUniqueId", t);
        }
    }

    /**
     * Requires both "method" and "isSuccess", and both are read before the empty check, so a
     * missing "isSuccess" is reported as a parse error even when "method" is empty. Example:
     * {"method":"phone","isSuccess":true} reaches ActionUtils.onRegister("phone", true), while
     * {"method":"","isSuccess":true} stops with PARAMS_ERROR.
     */
    public static void onEventRegister(JSONObject params) {
        try {
            String method = params.getString("method");
            boolean success = params.getBoolean("isSuccess");
            if (TextUtils.isEmpty(method)) {
                sendJSONErrorCallback("onEventRegister params 'method' key's value can't be null or empty String, please check!");
                return;
            }
            ActionUtils.onRegister(method, success);
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventRegister", e);
        } catch (Throwable t) {
            t.printStackTrace();
            sendErrorCallback("onEventRegister", t);
        }
    }

    /**
     * Same keys and checks as onEventRegister ("method" and "isSuccess"), forwarded to
     * ActionUtils.onLogin.
     */
    public static void onEventLogin(JSONObject params) {
        try {
            String method = params.getString("method");
            boolean success = params.getBoolean("isSuccess");
            if (TextUtils.isEmpty(method)) {
                sendJSONErrorCallback("onEventLogin params 'loginType' key's value can't be null or empty String, please check!");
                return;
            }
            ActionUtils.onLogin(method, success);
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventLogin", e);
        } catch (Throwable t) {
            t.printStackTrace();
            sendErrorCallback("onEventLogin", t);
        }
    }

    /**
     * All six keys are mandatory. The "questNo" integer becomes the sequence argument and "desc"
     * the description, and onQuestFinish receives the type ahead of the name, the reverse of the
     * order they are read in.
     */
    public static void onEventQuest(JSONObject params) {
        try {
            String questID = params.getString("questID");
            String questName = params.getString("questName");
            String questType = params.getString("questType");
            int questSeq = params.getInt("questNo");
            boolean isSuccess = params.getBoolean("isSuccess");
            String questDesc = params.getString("desc");
            ActionUtils.onQuestFinish(questID, questType, questName, questSeq, questDesc, isSuccess);
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventQuest", e);
        } catch (Throwable t) {
            t.printStackTrace();
            sendErrorCallback("onEventQuest", t);
        }
    }

    /**
     * Only positive levels are forwarded: "level": 0 or -3 produces PARAMS_ERROR and returns,
     * while "level": 5 calls ActionUtils.onUpdateLevel(5).
     */
    public static void onEventUpdateLevel(JSONObject params) {
        try {
            int level = params.getInt("level");
            if (level <= 0) {
                sendJSONErrorCallback("onEventUpdateLevel params 'level' key's value must be greater than 0.");
                return;
            }
            ActionUtils.onUpdateLevel(level);
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventUpdateLevel", e);
        } catch (Throwable t) {
            t.printStackTrace();
            sendErrorCallback("onEventUpdateLevel", t);
        }
    }

    /**
     * Needs "contentType", "contentName" and "contentID"; the first missing key aborts the whole
     * event with PARAMS_ERROR, so nothing partial is sent.
     */
    public static void onEventViewContent(JSONObject params) {
        try {
            String contentType = params.getString("contentType");
            String contentName = params.getString("contentName");
            String contentID = params.getString("contentID");
            ActionUtils.onViewContent(contentType, contentName, contentID);
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventViewContent", e);
        } catch (Throwable t) {
            t.printStackTrace();
            sendErrorCallback("onEventViewContent", t);
        }
    }

    /**
     * Adds the "contentNum" integer and the "isSuccess" flag to the three content keys used by
     * onEventViewContent.
     */
    public static void onEventAddCart(JSONObject params) {
        try {
            String contentType = params.getString("contentType");
            String contentName = params.getString("contentName");
            String contentID = params.getString("contentID");
            int contentNum = params.getInt("contentNum");
            boolean isSuccess = params.getBoolean("isSuccess");
            ActionUtils.onAddToCart(contentType, contentName, contentID, contentNum, isSuccess);
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventAddCart", e);
        } catch (Throwable t) {
            t.printStackTrace();
            sendErrorCallback("onEventAddCart", t);
        }
    }

    /**
     * Reads eight keys. "virtualCurrency" and "currency" are read as strings even when
     * "isVirtualCurrency" is false, so both must be present on every call. Unlike the TT checkout,
     * no amount key is read.
     */
    public static void onEventCheckout(JSONObject params) {
        try {
            String contentType = params.getString("contentType");
            String contentName = params.getString("contentName");
            String contentID = params.getString("contentID");
            int contentNum = params.getInt("contentNum");
            boolean isVirtualCurrency = params.getBoolean("isVirtualCurrency");
            String virtualCurrency = params.getString("virtualCurrency");
            String currency = params.getString("currency");
            boolean isSuccess = params.getBoolean("isSuccess");
            ActionUtils.onCheckout(contentType, contentName, contentID, contentNum, isVirtualCurrency, virtualCurrency, currency, isSuccess);
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventCheckout", e);
        } catch (Throwable t) {
            t.printStackTrace();
            sendErrorCallback("onEventCheckout", t);
        }
    }

    /**
     * All eight keys are required. "currencyAmount" is read last, so a missing or mistyped key
     * earlier in the list is the one reported.
     */
    public static void onEventPurchase(JSONObject params) {
        try {
            String contentType = params.getString("contentType");
            String contentName = params.getString("contentName");
            String contentID = params.getString("contentID");
            int contentNum = params.getInt("contentNum");
            String paymentChannel = params.getString("paymentChannel");
            String currencyType = params.getString("currency");
            boolean isSuccess = params.getBoolean("isSuccess");
            int currencyAmount = params.getInt("currencyAmount");
            // Only negative amounts are rejected: -1 returns with PARAMS_ERROR, while 0 and 600
            // are forwarded.
            if (currencyAmount < 0) {
                sendJSONErrorCallback("onEventPurchase params 'currencyAmount' key's value must be greater than 0.");
                return;
            }
            ActionUtils.onPurchase(contentType, contentName, contentID, contentNum, paymentChannel, currencyType, currencyAmount, isSuccess);
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventPurchase", e);
        } catch (Throwable t) {
            t.printStackTrace();
            sendErrorCallback("onEventPurchase", t);
        }
    }

    /**
     * Requires "paymentChannel" and "isSuccess" and forwards them to
     * ActionUtils.onAddPaymentChannel.
     */
    public static void onEventAccessPaymentChannel(JSONObject params) {
        try {
            String paymentChannel = params.getString("paymentChannel");
            boolean isSuccess = params.getBoolean("isSuccess");
            ActionUtils.onAddPaymentChannel(paymentChannel, isSuccess);
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventAccessPaymentChannel", e);
        } catch (Throwable t) {
            t.printStackTrace();
            sendErrorCallback("onEventAccessPaymentChannel", t);
        }
    }

    /**
     * Returns the empty string when GDTAction.getClickID throws; otherwise returns whatever the
     * SDK gives back.
     */
    public static String getClickId(Context context) {
        String clickId = "";
        try {
            clickId = GDTAction.getClickID(context);
        } catch (Throwable t) {
            sendErrorCallback("getClickId", t);
        }
        return clickId;
    }

    /**
     * Types with a dedicated helper go to that helper, and a fixed list of other types goes to
     * onCustomEvent under its literal name. Every unlisted type falls to the last branch, which
     * uses type.getType() as the action name. ACCESS_ACCOUNT has no branch here, so it reaches
     * that last branch.
     */
    public static void trackEvent(XDADsActionType type, JSONObject params) {
        // Types are compared by reference with ==, so a null type matches none of the branches.
        if (type == XDADsActionType.INITIATE_CHECKOUT) {
            onEventCheckout(params);
        } else if (type == XDADsActionType.REGISTER) {
            onEventRegister(params);
        } else if (type == XDADsActionType.VIEW_CONTENT) {
            onEventViewContent(params);
        } else if (type == XDADsActionType.PURCHASE) {
            onEventPurchase(params);
        } else if (type == XDADsActionType.LOGIN) {
            onEventLogin(params);
        } else if (type == XDADsActionType.QUEST) {
            onEventQuest(params);
        } else if (type == XDADsActionType.ADD_TO_CART) {
            onEventAddCart(params);
        } else if (type == XDADsActionType.ACCESS_PAYMENT_CHANNEL) {
            onEventAccessPaymentChannel(params);
        } else if (type == XDADsActionType.USER_UNIQUE_ID) {
            setUserUniqueId(params);
        } else if (type == XDADsActionType.UPDATE_LEVEL) {
            onEventUpdateLevel(params);
        } else if (type == XDADsActionType.RATE) {
            // These named actions pass a literal string rather than type.getType(), so the
            // reported name does not depend on what getType returns for them.
            try {
                onCustomEvent("RATE", params);
            } catch (Throwable t) {
                sendErrorCallback("onCustomEvent RATE", t);
            }
        } else if (type == XDADsActionType.START_APP) {
            try {
                onCustomEvent("START_APP", params);
            } catch (Throwable t) {
                sendErrorCallback("onCustomEvent START_APP", t);
            }
        } else if (type == XDADsActionType.PAGE_VIEW) {
            try {
                onCustomEvent("PAGE_VIEW", params);
            } catch (Throwable t) {
                sendErrorCallback("onCustomEvent PAGE_VIEW", t);
            }
        } else if (type == XDADsActionType.APPLY) {
            try {
                onCustomEvent("APPLY", params);
            } catch (Throwable t) {
                sendErrorCallback("onCustomEvent APPLY", t);
            }
        } else if (type == XDADsActionType.SHARE) {
            try {
                onCustomEvent("SHARE", params);
            } catch (Throwable t) {
                sendErrorCallback("onCustomEvent SHARE", t);
            }
        } else if (type == XDADsActionType.SEARCH) {
            try {
                onCustomEvent("SEARCH", params);
            } catch (Throwable t) {
                sendErrorCallback("onCustomEvent SEARCH", t);
            }
        } else if (type == XDADsActionType.CONSULT) {
            try {
                onCustomEvent("CONSULT", params);
            } catch (Throwable t) {
                sendErrorCallback("onCustomEvent CONSULT", t);
            }
        } else if (type == XDADsActionType.NAVIGATE) {
            try {
                onCustomEvent("NAVIGATE", params);
            } catch (Throwable t) {
                sendErrorCallback("onCustomEvent NAVIGATE", t);
            }
        } else if (type == XDADsActionType.DOWNLOAD_APP) {
            try {
                onCustomEvent("DOWNLOAD_APP", params);
            } catch (Throwable t) {
                sendErrorCallback("onCustomEvent DOWNLOAD_APP", t);
            }
        } else if (type == XDADsActionType.CLAIM_OFFER) {
            try {
                onCustomEvent("CLAIM_OFFER", params);
            } catch (Throwable t) {
                sendErrorCallback("onCustomEvent CLAIM_OFFER", t);
            }
        } else if (type == XDADsActionType.RESERVATION) {
            try {
                onCustomEvent("RESERVATION", params);
            } catch (Throwable t) {
                sendErrorCallback("onCustomEvent RESERVATION", t);
            }
        } else if (type == XDADsActionType.COMPLETE_ORDER) {
            try {
                onCustomEvent("COMPLETE_ORDER", params);
            } catch (Throwable t) {
                sendErrorCallback("onCustomEvent COMPLETE_ORDER", t);
            }
        } else if (type == XDADsActionType.ADD_TO_WISHLIST) {
            try {
                onCustomEvent("ADD_TO_WISHLIST", params);
            } catch (Throwable t) {
                sendErrorCallback("onCustomEvent ADD_TO_WISHLIST", t);
            }
        } else if (type == XDADsActionType.PRODUCT_RECOMMEND) {
            try {
                onCustomEvent("PRODUCT_RECOMMEND", params);
            } catch (Throwable t) {
                sendErrorCallback("onCustomEvent PRODUCT_RECOMMEND", t);
            }
        } else {
            // A null type reaches this call, and type.getType() then throws NullPointerException
            // out of trackEvent, since no try surrounds it.
            onCustomEvent(type.getType(), params);
        }
    }

    /**
     * Reports a caller-written message with OTHER_ERROR; only init's empty-key check uses it.
     */
    private static void sendErrorCallback(String errorMsg) {
        AdsLog.e(errorMsg);
        if (xdaDsCallback != null) {
            xdaDsCallback.onError(XDADsCallback.ErrorCode.OTHER_ERROR.getCode(), errorMsg);
        }
    }

    /**
     * Reports a caller-written validation message, such as an empty id or a non-positive level,
     * with PARAMS_ERROR; the same text goes to the log and to the callback.
     */
    private static void sendJSONErrorCallback(String errorMsg) {
        AdsLog.e(errorMsg);
        if (xdaDsCallback != null) {
            xdaDsCallback.onError(XDADsCallback.ErrorCode.PARAMS_ERROR.getCode(), errorMsg);
        }
    }

    /**
     * Used by the JSONException/NullPointerException catches. The log line names the method, but
     * the callback gets only the exception's own message, which can be null for a
     * NullPointerException.
     */
    private static void sendJSONErrorCallback(String eventName, Exception error) {
        String errorMsg = "GDT method: " + eventName + " parse params error: " + error.getMessage();
        AdsLog.e(errorMsg);
        if (xdaDsCallback != null) {
            xdaDsCallback.onError(XDADsCallback.ErrorCode.PARAMS_ERROR.getCode(), error.getMessage());
        }
    }

    /**
     * Handles any other throwable: prints the stack trace, logs "GDT <method> error: <message>"
     * and passes only the bare message to the callback with OTHER_ERROR.
     */
    private static void sendErrorCallback(String eventName, Throwable error) {
        error.printStackTrace();
        String errorMsg = "GDT " + eventName + " error: " + error.getMessage();
        AdsLog.e(errorMsg);
        if (xdaDsCallback != null) {
            xdaDsCallback.onError(XDADsCallback.ErrorCode.OTHER_ERROR.getCode(), error.getMessage());
        }
    }
}
