/*
 * Stand-in for the result model of the Ali one-key sign-in SDK (a sign-in service, not rebuilt
 * here): the JSON the SDK hands to TokenResultListener, {"code", "msg", "token"}.
 */
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRet {
    private String code;
    private String msg;
    private String token;

    /** Throws IllegalArgumentException for a string that is not a JSON object. */
    public static TokenRet fromJson(String json) {
        if (json == null) throw new IllegalArgumentException("no TokenRet");
        try {
            JSONObject obj = new JSONObject(json);
            TokenRet ret = new TokenRet();
            ret.code = obj.optString("code", null);
            ret.msg = obj.optString("msg", null);
            ret.token = obj.optString("token", null);
            return ret;
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a TokenRet: " + json, e);
        }
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }
}
