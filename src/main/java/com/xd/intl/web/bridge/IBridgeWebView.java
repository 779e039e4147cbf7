package com.xd.intl.web.bridge;

import android.app.Activity;
import android.webkit.ValueCallback;

/**
 * The web view a bridge runs in.
 */
public interface IBridgeWebView {
    void addJavascript(Object obj, String name);

    void evaluate(String script, ValueCallback<String> callback);

    /** The activity showing the page; null while it has none. */
    Activity providerActivity();

    String getUrl();

    void loadUrl(String url);

    /** The page's host UI, which applies UI requests of the page; null without one. */
    IWebViewController providerWebViewController();
}
