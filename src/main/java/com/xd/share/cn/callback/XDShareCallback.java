package com.xd.share.cn.callback;

/**
 * Result of one share. onFail codes: -1 bad input, -2 not initialised, -3 target app not
 * installed, -4 refused by the SDK or the app (unsupported, too frequent, share error).
 */
public interface XDShareCallback {
    void onSuccess ();

    void onCancel ();

    void onFail (int code, String msg);
}
