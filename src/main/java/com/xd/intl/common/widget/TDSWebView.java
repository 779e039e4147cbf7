/*
 * A WebView with JavaScript and DOM storage enabled at construction that hosts the JS bridge: it
 * exposes objects to the page, runs scripts, and hands the bridge its activity and controller.
 * setWebViewClientDelegate installs new page and chrome clients that forward link clicks, load
 * completion, main-frame errors, history updates and titles to one delegate. The controller is set
 * separately and stays null until setWebViewController is called.
 */
package com.xd.intl.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xd.intl.web.bridge.IBridgeWebView;
import com.xd.intl.web.bridge.IWebViewController;

/**
 * The SDK's web view: JavaScript on, page events reported to one delegate, and a host for the
 * JS bridge.
 */
public class TDSWebView extends WebView implements IBridgeWebView {

    public interface TDSWebViewClientDelegate {
        void onReceivedTitle(String title);

        void onPageLoadingCompleted();

        void showErrorView();

        void doUpdateVisitedHistory(String url, boolean isReload);

        boolean shouldOverrideUrlLoading(String url);
    }

    private IWebViewController webViewController;

    public TDSWebView(Context context) {
        this(context, null);
    }

    public TDSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    /**
     * Replaces any page and chrome clients set earlier; the delegate must be non-null, since each
     * event calls it directly.
     */
    public void setWebViewClientDelegate(final TDSWebViewClientDelegate delegate) {
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true keeps the WebView from loading the URL, leaving it to the
                // delegate.
                return delegate.shouldOverrideUrlLoading(request.getUrl().toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                delegate.onPageLoadingCompleted();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of subresources such as images or scripts are ignored; only a failed
                // main page shows the error view.
                if (request.isForMainFrame()) {
                    delegate.showErrorView();
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                delegate.doUpdateVisitedHistory(url, isReload);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                delegate.onReceivedTitle(title);
            }
        });
    }

    public void setWebViewController(IWebViewController webViewController) {
        this.webViewController = webViewController;
    }

    @Override
    public void addJavascript(Object obj, String name) {
        // The page reaches only those methods of obj that carry @JavascriptInterface.
        addJavascriptInterface(obj, name);
    }

    @Override
    public void evaluate(String script, ValueCallback<String> callback) {
        // Must be called on the UI thread; the callback receives the script's result as a
        // JSON-encoded string.
        evaluateJavascript(script, callback);
    }

    @Override
    public Activity providerActivity() {
        Context context = getContext();
        // Unwraps wrapper contexts until an Activity turns up; a chain without one, such as the
        // application context, yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public IWebViewController providerWebViewController() {
        return webViewController;
    }
}
