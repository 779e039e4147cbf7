/*
 * Bridges the same tracking calls to the AppLog and BDConvert SDKs. init builds an InitConfig and
 * starts both SDKs. Each onEvent method then reads fixed keys from a JSONObject and forwards them
 * to GameReportHelper, and trackEvent routes an XDADsActionType to one of those methods or to
 * AppLog.onEventV3 as a named custom event. Parse failures (missing key, wrong type, null params)
 * are reported as PARAMS_ERROR and all other throwables as OTHER_ERROR. Reports go to AdsLog and,
 * when set, to one static callback shared by all callers.
 */
package com.xd.ads.subpkg.thirdlog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.xd.ads.subpkg.XDADsCallback;
import com.xd.ads.subpkg.common.AdsLog;
import com.xd.ads.subpkg.constant.XDADsActionType;

import org.json.JSONException;
import org.json.JSONObject;

public class TTSdkHelper {

    /**
     * Static error callback shared by every method here; while null, errors are only written to
     * AdsLog.
     */
    private static XDADsCallback xdaDsCallback;

    /**
     * Converts a numeric app id to its decimal string, so 1234 is passed on as "1234".
     */
    public static boolean init(Context context, String appName, String channel, int appId) {
        return init(context, appName, channel, String.valueOf(appId));
    }

    /**
     * initSuccess is set only after the last SDK call, so a throw at any step leaves it false and
     * reports OTHER_ERROR instead.
     */
    public static boolean init(Context context, String appName, String channel, String appId) {
        boolean initSuccess = false;
        try {
            InitConfig config = new InitConfig(appId, channel);
            config.setAppName(appName);
            config.setEnablePlay(true);
            config.setUriConfig(0);
            config.setImeiEnable(false);
            config.setAutoTrackEnabled(false);
            // AdsLog.debuggable() decides both the SDK logger and AppLog's static
            // encrypt-and-compress setting: false in debug, true otherwise. Both are applied
            // before AppLog.init runs below.
            if (AdsLog.debuggable()) {
                config.setLogger(new ILogger() {
                    @Override
                    public void log(String msg, Throwable throwable) {
                        // Checked again for each message, so SDK output is dropped whenever
                        // debuggable() returns false at logging time, even after a debug init.
                        if (AdsLog.debuggable()) {
                            AdsLog.d("TTILogger --> " + msg + "; " + (throwable != null ? throwable.getMessage() : ""));
                        }
                    }
                });
                config.setLogEnable(true);
                AppLog.setEncryptAndCompress(false);
            } else {
                AppLog.setEncryptAndCompress(true);
            }
            // BDConvert is started before AppLog inside the same try, so a throw here skips
            // AppLog.init entirely and init returns false.
            BDConvert.getInstance().init(context);
            // An Activity context is also passed as AppLog.init's third argument; any other
            // context uses the two-argument form.
            if (context instanceof Activity) {
                AppLog.init(context, config, (Activity) context);
            } else {
                AppLog.init(context, config);
            }

            initSuccess = true;
        } catch (Throwable throwable) {
            sendOtherErrorCallback("init", throwable);
        }
        return initSuccess;
    }

    public static XDADsCallback getXdaDsCallback() {
        return xdaDsCallback;
    }

    public static void setXdaDsCallback(XDADsCallback xdaDsCallback) {
        TTSdkHelper.xdaDsCallback = xdaDsCallback;
    }

    /**
     * Requires "method" and "isSuccess". For example, {"method":"email","isSuccess":false} is
     * forwarded as is, while an empty method is rejected with PARAMS_ERROR before GameReportHelper
     * is called.
     */
    public static void onEventRegister(JSONObject params) {
        try {
            String method = params.getString("method");
            boolean isSuccess = params.getBoolean("isSuccess");
            if (TextUtils.isEmpty(method)) {
                sendJSONErrorCallback("onEventRegister params 'method' key's value can't be null or empty String, please check!");
                return;
            }
            GameReportHelper.onEventRegister(method, isSuccess);
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventRegister", e);
        } catch (Throwable t) {
            sendOtherErrorCallback("onEventRegister", t);
        }
    }

    /**
     * Same keys and checks as onEventRegister, forwarded to GameReportHelper.onEventLogin.
     */
    public static void onEventLogin(JSONObject params) {
        try {
            String method = params.getString("method");
            boolean isSuccess = params.getBoolean("isSuccess");
            if (TextUtils.isEmpty(method)) {
                sendJSONErrorCallback("onEventLogin params 'loginType' key's value can't be null or empty String, please check!");
                return;
            }
            GameReportHelper.onEventLogin(method, isSuccess);
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventLogin", e);
        } catch (Throwable t) {
            sendOtherErrorCallback("onEventLogin", t);
        }
    }

    /**
     * All eight keys are required. At the call, isSuccess is passed before currencyAmount, the
     * reverse of the order they are read in.
     */
    public static void onEventPurchase(JSONObject params) {
        try {
            String contentType = params.getString("contentType");
            String contentName = params.getString("contentName");
            String contentID = params.getString("contentID");
            int contentNum = params.getInt("contentNum");
            String paymentType = params.getString("paymentChannel");
            String currencyType = params.getString("currency");
            boolean isSuccess = params.getBoolean("isSuccess");
            int currencyAmount = params.getInt("currencyAmount");
            // Only negative amounts are rejected, so an amount of 0 passes and is reported as a
            // purchase of 0.
            if (currencyAmount < 0) {
                sendJSONErrorCallback("onEventPurchase params 'currencyAmount' key's value must be greater than 0.");
                return;
            }
            GameReportHelper.onEventPurchase(contentType, contentName, contentID, contentNum, paymentType, currencyType, isSuccess, currencyAmount);
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventPurchase", e);
        } catch (Throwable t) {
            sendOtherErrorCallback("onEventPurchase", t);
        }
    }

    /**
     * Non-positive levels stop with PARAMS_ERROR: 0 is rejected and 12 is forwarded.
     */
    public static void onEventUpdateLevel(JSONObject params) {
        try {
            int level = params.getInt("level");
            if (level <= 0) {
                sendJSONErrorCallback("onEventUpdateLevel params 'level' key's value must be greater than 0.");
                return;
            }
            GameReportHelper.onEventUpdateLevel(level);
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventUpdateLevel", e);
        } catch (Throwable t) {
            sendOtherErrorCallback("onEventUpdateLevel", t);
        }
    }

    /**
     * Reads "userUniqueID". An empty value is rejected; any other string is handed to
     * AppLog.setUserUniqueID.
     */
    public static void setUserUniqueId(JSONObject params) {
        try {
            String userUniqueId = params.getString("userUniqueID");
            if (TextUtils.isEmpty(userUniqueId)) {
                sendJSONErrorCallback("setUserUniqueId userUniqueId can't be null or empty, please check!");
                return;
            }
            AppLog.setUserUniqueID(userUniqueId);
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("setUserUniqueId", e);
        } catch (Throwable t) {
            sendOtherErrorCallback("setUserUniqueId", t);
        }
    }

    /**
     * Needs the three content keys; the first missing one aborts the event with PARAMS_ERROR.
     */
    public static void onEventViewContent(JSONObject params) {
        try {
            String contentType = params.getString("contentType");
            String contentName = params.getString("contentName");
            String contentID = params.getString("contentID");
            GameReportHelper.onEventViewContent(contentType, contentName, contentID);
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventViewContent", e);
        } catch (Throwable t) {
            sendOtherErrorCallback("onEventViewContent", t);
        }
    }

    /**
     * Adds the "contentNum" integer and the "isSuccess" flag to the three content keys.
     */
    public static void onEventAddCart(JSONObject params) {
        try {
            String contentType = params.getString("contentType");
            String contentName = params.getString("contentName");
            String contentID = params.getString("contentID");
            int contentNum = params.getInt("contentNum");
            boolean isSuccess = params.getBoolean("isSuccess");
            GameReportHelper.onEventAddCart(contentType, contentName, contentID, contentNum, isSuccess);
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventAddCart", e);
        } catch (Throwable t) {
            sendOtherErrorCallback("onEventAddCart", t);
        }
    }

    /**
     * All six keys are required; the name is passed ahead of the type, in the order they are read.
     */
    public static void onEventQuest(JSONObject params) {
        try {
            String questID = params.getString("questID");
            String questName = params.getString("questName");
            String questType = params.getString("questType");
            int questNo = params.getInt("questNo");
            boolean isSuccess = params.getBoolean("isSuccess");
            String desc = params.getString("desc");
            GameReportHelper.onEventQuest(questID, questName, questType, questNo, isSuccess, desc);
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventQuest", e);
        } catch (Throwable t) {
            sendOtherErrorCallback("onEventQuest", t);
        }
    }

    /**
     * Unlike the GDT checkout, this also reads "currencyAmount", so nine keys are required. The
     * amount is not range-checked here.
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
            int currencyAmount = params.getInt("currencyAmount");
            GameReportHelper.onEventCheckOut(contentType, contentName, contentID, contentNum, isVirtualCurrency, virtualCurrency, currency, isSuccess, currencyAmount);
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventCheckout", e);
        } catch (Throwable t) {
            sendOtherErrorCallback("onEventCheckout", t);
        }
    }

    /**
     * Requires "paymentChannel" and "isSuccess".
     */
    public static void onEventAccessPaymentChannel(JSONObject params) {
        try {
            String paymentChannel = params.getString("paymentChannel");
            boolean isSuccess = params.getBoolean("isSuccess");
            GameReportHelper.onEventAccessPaymentChannel(paymentChannel, isSuccess);
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventAccessPaymentChannel", e);
        } catch (Throwable t) {
            sendOtherErrorCallback("onEventAccessPaymentChannel", t);
        }
    }

    /**
     * ACCESS_ACCOUNT has a dedicated method only in this helper; it requires "accountType" and
     * "isSuccess".
     */
    public static void onEventAccessAccount(JSONObject params) {
        try {
            String accountType = params.getString("accountType");
            boolean isSuccess = params.getBoolean("isSuccess");
            GameReportHelper.onEventAccessAccount(accountType, isSuccess);
        } catch (JSONException | NullPointerException e) {
            sendJSONErrorCallback("onEventAccessAccount", e);
        } catch (Throwable t) {
            sendOtherErrorCallback("onEventAccessAccount", t);
        }
    }

    /**
     * The only method here that checks the event name: null or "" produces PARAMS_ERROR without
     * calling AppLog. The attributes object is passed on unchecked.
     */
    public static void onCustomEvent(String eventName, JSONObject attrJsonObj) {
        if (TextUtils.isEmpty(eventName)) {
            sendJSONErrorCallback("TT onCustomEvent eventName can't be null or empty, please check!");
            return;
        }
        try {
            AppLog.onEventV3(eventName, attrJsonObj);
        } catch (Throwable t) {
            sendOtherErrorCallback("onCustomEvent", t);
        }
    }

    /**
     * Eleven types have dedicated methods. Every other type becomes a custom event named by
     * type.getType(), so an empty name from getType is caught by onCustomEvent's check.
     */
    public static void trackEvent(XDADsActionType type, JSONObject params) {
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
        } else if (type == XDADsActionType.ACCESS_ACCOUNT) {
            onEventAccessAccount(params);
        } else if (type == XDADsActionType.ACCESS_PAYMENT_CHANNEL) {
            onEventAccessPaymentChannel(params);
        } else if (type == XDADsActionType.USER_UNIQUE_ID) {
            setUserUniqueId(params);
        } else if (type == XDADsActionType.UPDATE_LEVEL) {
            onEventUpdateLevel(params);
        } else {
            // A null type matches no branch and reaches this line, where type.getType() throws
            // NullPointerException to the caller.
            onCustomEvent(type.getType(), params);
        }
    }

    /**
     * Returns the empty string when BDConvert.getClickId throws; otherwise returns the SDK's
     * value.
     */
    public static String getClickId(Context context) {
        String clickId = "";
        try {
            clickId = BDConvert.getClickId(context);
        } catch (Throwable t) {
            sendOtherErrorCallback("getClickId", t);
        }
        return clickId;
    }

    /**
     * The log line names the method, but the callback receives only the exception's message, which
     * can be null.
     */
    private static void sendJSONErrorCallback(String eventName, Exception e) {
        String errorMsg = "TT method: " + eventName + " parse params error: " + e.getMessage();
        AdsLog.e(errorMsg);
        if (xdaDsCallback != null) {
            xdaDsCallback.onError(XDADsCallback.ErrorCode.PARAMS_ERROR.getCode(), e.getMessage());
        }
    }

    /**
     * Caller-written validation text is sent unchanged to both the log and the callback with
     * PARAMS_ERROR.
     */
    private static void sendJSONErrorCallback(String errorMsg) {
        AdsLog.e(errorMsg);
        if (xdaDsCallback != null) {
            xdaDsCallback.onError(XDADsCallback.ErrorCode.PARAMS_ERROR.getCode(), errorMsg);
        }
    }

    /**
     * No stack trace is printed here, unlike the GDT helper. It logs "TT <method> error:
     * <message>" and passes only the bare message with OTHER_ERROR.
     */
    private static void sendOtherErrorCallback(String eventName, Throwable t) {
        String errorMsg = "TT " + eventName + " error: " + t.getMessage();
        AdsLog.e(errorMsg);
        if (xdaDsCallback != null) {
            xdaDsCallback.onError(XDADsCallback.ErrorCode.OTHER_ERROR.getCode(), t.getMessage());
        }
    }

}
