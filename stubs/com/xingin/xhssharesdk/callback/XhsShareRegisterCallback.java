/*
 * Stand-in for the XHS share SDK's registration callback (not served from any registry): told by
 * XhsShareSdk.registerApp whether the app key was accepted.
 */
package com.xingin.xhssharesdk.callback;

public interface XhsShareRegisterCallback {
    void onSuccess();

    void onError(int errorCode, String errorMessage, Exception exception);
}
