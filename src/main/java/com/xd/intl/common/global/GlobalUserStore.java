package com.xd.intl.common.global;

import com.xd.intl.common.bean.AccessToken;
import com.xd.intl.common.bean.XDUser;
import com.xd.intl.common.utils.GsonUtils;
import com.xd.intl.common.utils.SP;
import com.xd.intl.common.utils.SPWrapper;

/**
 * The signed-in user and their token, kept across launches. The account module sets them.
 */
public class GlobalUserStore {
    private static final String SP_NAME = "xd_user_store";
    private static final String KEY_USER = "current_user";
    private static final String KEY_TOKEN = "current_token";

    private static XDUser currentUser;
    private static AccessToken currentToken;

    /** Loads the user and token of the last session. */
    public static void init() {
        SPWrapper sp = SP.getSP(SP_NAME);
        currentUser = GsonUtils.json2Obj(sp.getString(KEY_USER, null), XDUser.class);
        currentToken = GsonUtils.json2Obj(sp.getString(KEY_TOKEN, null), AccessToken.class);
    }

    public static XDUser getCurrentXDUser() {
        return currentUser;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentToken;
    }

    /** Null for both signs the user out. */
    public static void setCurrentUser(XDUser user, AccessToken token) {
        currentUser = user;
        currentToken = token;
        SPWrapper sp = SP.getSP(SP_NAME);
        sp.putString(KEY_USER, user == null ? null : GsonUtils.obj2Json(user));
        sp.putString(KEY_TOKEN, token == null ? null : GsonUtils.obj2Json(token));
    }
}
