/*
 * Stand-in for the token listener of the Ali one-key sign-in SDK (a sign-in service, not rebuilt
 * here). PhoneNumberAuthHelper reports the sign-in page's results to it as TokenRet JSON.
 */
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
