/*
 * Stand-in for the entry point of the Ali one-key sign-in SDK (a sign-in service, not rebuilt
 * here). No operator gateway is asked: the env counts as available while the device has a ready
 * SIM card and a connected network, and the token is a random value handed out only when the
 * player ticks the privacy box and taps the login button of the sign-in page (LoginAuthActivity)
 * while the env is available.
 * Results go to the TokenResultListener as TokenRet JSON: 600001 once the page is open, 600000 with
 * the token, 600011 when the env is gone at the login tap, 700000 when the player backs out.
 * Control taps go to the AuthUIControlClickListener: 700001 the switch link, 700002 the login
 * button and 700003 the privacy box (both with {"isChecked": ...}), and each custom view with the
 * id it was registered under. The page stays open until quitLoginPage.
 */
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class PhoneNumberAuthHelper {
    static final String CODE_SUCCESS = "600000";
    static final String CODE_PAGE_OPENED = "600001";
    static final String CODE_TOKEN_FAILED = "600011";
    static final String CODE_USER_CANCEL = "700000";
    static final String CODE_SWITCH = "700001";
    static final String CODE_LOGIN_CLICK = "700002";
    static final String CODE_CHECKBOX_CLICK = "700003";

    private static PhoneNumberAuthHelper instance;

    private Context context;
    private TokenResultListener authListener;
    private AuthUIControlClickListener uiClickListener;
    AuthUIConfig uiConfig = new AuthUIConfig(null);
    final Map<String, View> customViews = new LinkedHashMap<>();
    LoginAuthActivity page;

    private PhoneNumberAuthHelper() {
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context) {
        if (instance == null) instance = new PhoneNumberAuthHelper();
        instance.context = context.getApplicationContext();
        return instance;
    }

    static PhoneNumberAuthHelper current() {
        return instance;
    }

    public boolean checkEnvAvailable() {
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return telephony != null && telephony.getSimState() == TelephonyManager.SIM_STATE_READY
                && network != null && network.isConnected();
    }

    public void setAuthListener(TokenResultListener listener) {
        authListener = listener;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        uiClickListener = listener;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    /** Adds [view] to the page; a tap on it reports [id] to the click listener. */
    public void addAuthRegistViewConfig(String id, View view) {
        customViews.put(id, view);
    }

    public void removeAuthRegisterViewConfig() {
        customViews.clear();
    }

    /** Opens the sign-in page. */
    public void getLoginToken(Context context) {
        Intent intent = new Intent(context, LoginAuthActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void quitLoginPage() {
        if (page != null) page.finish();
    }

    public void hideLoginLoading() {
        if (page != null) page.hideLoading();
    }

    void report(String code, String msg, String token) {
        if (authListener == null) return;
        String ret = json("code", code, "msg", msg, "token", token);
        if (CODE_SUCCESS.equals(code) || CODE_PAGE_OPENED.equals(code)) {
            authListener.onTokenSuccess(ret);
        } else {
            authListener.onTokenFailed(ret);
        }
    }

    void click(String code, Context context, String jsonString) {
        if (uiClickListener != null) uiClickListener.onClick(code, context, jsonString);
    }

    static String json(Object... pairs) {
        JSONObject obj = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) obj.putOpt((String) pairs[i], pairs[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return obj.toString();
    }
}
