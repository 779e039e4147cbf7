package com.xd.intl.web.bridge;

/**
 * A bridge function that a page calls by its name.
 */
public interface IWebFunction {
    String getName();

    void handler(IBridgeWebView webView, String data, CallbackFunction callbackFunction);
}
