/*
 * Stand-in for the XHS share SDK's share callback (not served from any registry). XhsShareSdk
 * reports each shareNote through onSuccess or onError2, sessionId and errorMsg never null; the
 * old onError is kept for implementers but never called.
 */
package com.xingin.xhssharesdk.callback;

public interface XhsShareCallback {
    void onSuccess(String sessionId);

    /** @deprecated superseded by onError2, which is the one called. */
    @Deprecated
    void onError(String sessionId, int errorCode, String errorMessage, Throwable exception);

    void onError2(String sessionId, int newErrorCode, int oldErrorCode, String errorMsg, Throwable throwable);
}
