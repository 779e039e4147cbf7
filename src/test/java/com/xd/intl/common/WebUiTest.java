/*
 * Robolectric tests of the SDK's web screens: the web view activity, padding for cutouts and
 * notches, fullscreen dialogs, the JavaScript bridge clients, the risk-verify page and the captcha
 * URL. The tests press views or call WebViewClient and WebChromeClient methods directly. They then
 * read ShadowWebView state such as the last loaded URL, the last evaluated script or the goBack
 * count. applyManifestBackCallbackFlag must run before an activity is built, so the back-callback
 * dispatcher exists. ERROR and request() build the error and request objects that the risk page's
 * error path needs.
 */
package com.xd.intl.common;

import static com.xd.intl.common.SdkTestSupport.click;
import static com.xd.intl.common.SdkTestSupport.fragment;
import static com.xd.intl.common.SdkTestSupport.idle;
import static com.xd.intl.common.SdkTestSupport.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.net.Uri;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.xd.intl.account.ui.PhoneVerificationCodeSignInFragment;
import com.xd.intl.common.base.SafeNotchScreenBaseActivity;
import com.xd.intl.common.ui.CaptchaDialogFragment;
import com.xd.intl.common.ui.XDWebViewActivity;
import com.xd.intl.common.widget.TDSWebView;
import com.xd.intl.common.widget.WebViewDialogFragment;
import com.xd.intl.web.bridge.WebBridgeController;
import com.xd.intl.web.kit.BridgeWebChromeClient;
import com.xd.intl.web.kit.BridgeWebViewClient;
import com.xd.intl.web.kit.XDWebChromeClientDelegate;
import com.xd.intl.web.kit.XDWebViewClientDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebUiTest {

    /** A notch-safe screen as a game module would write one. */
    public static class NotchActivity extends SafeNotchScreenBaseActivity {
        /**
         * Holds the view passed to initView, so a test can check which parent the base activity
         * attached it to.
         */
        View content;

        @Override
        public int getContentLayoutResId() {
            // Reuses a common dialog layout as the screen's content.
            return R.layout.dialog_xd_common;
        }

        @Override
        public void initView(View contentView) {
            content = contentView;
        }

        /**
         * Exposes the base class's notch height setter to the tests.
         */
        void notch(int height) {
            setNotchBarHeight(height);
        }
    }

    /**
     * Sets the activity's back-callback flag from the compiled manifest, as the platform's package
     * parser does; Robolectric's parser skips this attribute.
     */
    private static void applyManifestBackCallbackFlag(Class<?> activity) throws Exception {
        // Reads the compiled manifest from the application's assets, where android: attributes are
        // kept under their namespace.
        XmlResourceParser parser = RuntimeEnvironment.getApplication().getAssets().openXmlResourceParser("AndroidManifest.xml");
        String ns = "http://schemas.android.com/apk/res/android";
        // Fetches the registered ActivityInfo so the flag is added to it in place.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), activity), 0);
        // An element matches only if its android:name equals the fully qualified class name; a
        // relative ".Name" entry would not match.
        for (int event = parser.next(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlResourceParser.START_TAG && activity.getName().equals(parser.getAttributeValue(ns, "name"))
                    && parser.getAttributeBooleanValue(ns, "enableOnBackInvokedCallback", false)) {
                info.privateFlags |= 4; // ActivityInfo.PRIVATE_FLAG_ENABLE_ON_BACK_INVOKED_CALLBACK
            }
        }
        // Registers the changed info again so the activity built next reads the flag.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
    }

    @Test
    public void webViewActivityShowsTitleGoesBackClosesAndReloads() throws Exception {
        applyManifestBackCallbackFlag(XDWebViewActivity.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Only records a started intent on the host; the test builds the page from that intent
        // itself.
        XDWebViewActivity.Companion.launchActivity(host, "http://127.0.0.1/help", "Help");
        XDWebViewActivity page = Robolectric.buildActivity(XDWebViewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.web_container));
        assertEquals("Help", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("http://127.0.0.1/help", web.getLastLoadedUrl());

        // Gives the web view history, so back steps inside the page instead of closing it.
        web.setCanGoBack(true);
        page.findViewById(R.id.iv_back).performClick();
        assertEquals(1, web.getGoBackInvocations());
        // One goBack and the activity stays open.
        assertFalse(page.isFinishing());
        // The system back key goes to the top back callback of the window.
        page.getWindow().getDecorView().getViewRootImpl().getOnBackInvokedDispatcher().getTopCallback().onBackInvoked();
        // The system back path calls goBack as well, raising the count to 2, and still keeps the
        // page open.
        assertEquals(2, web.getGoBackInvocations());
        assertFalse(page.isFinishing());

        View error = page.findViewById(R.id.ll_error_view);
        error.setVisibility(View.VISIBLE);
        // Clicking the error view hides it again; only the hiding is asserted.
        error.performClick();
        assertEquals(View.GONE, error.getVisibility());

        // The close icon finishes the activity even while the web view has history.
        page.findViewById(R.id.iv_close).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void webViewActivityPadsForTheCutout() {
        XDWebViewActivity page = Robolectric.buildActivity(XDWebViewActivity.class).setup().get();
        // A cutout with left 10, top 80, right 20 and bottom 0.
        DisplayCutout cutout = new DisplayCutout(Insets.of(10, 80, 20, 0), null, null, null, null);
        WindowInsets insets = new WindowInsets.Builder().setDisplayCutout(cutout).build();
        page.getWindow().getDecorView().dispatchApplyWindowInsets(insets);
        // Sent twice on purpose: the top padding must stay base + 80 and not grow to base + 160.
        page.getWindow().getDecorView().dispatchApplyWindowInsets(insets);
        View titleBar = page.findViewById(R.id.title_bar);
        View content = page.findViewById(R.id.fl_content_container);
        // The bottom padding is untouched by a zero cutout, so it serves as the layout's own
        // padding for the top and left checks.
        int base = titleBar.getPaddingBottom();
        assertEquals(base + 80, titleBar.getPaddingTop());
        assertEquals(base + 10, titleBar.getPaddingLeft());
        // The title bar takes the top and left cutout; the content below it only gets the right
        // inset.
        assertEquals(0, content.getPaddingTop());
        assertEquals(20, content.getPaddingRight());
    }

    @Test
    public void notchSafeScreensPadTheEdgeTheNotchIsOn() {
        NotchActivity activity = Robolectric.buildActivity(NotchActivity.class).setup().get();
        View root = activity.findViewById(R.id.fl_root_container);
        // The base activity puts the content view inside its root container.
        assertEquals(root, activity.content.getParent());
        activity.notch(80);
        ShadowDisplay display = shadowOf(activity.getWindow().getDecorView().getDisplay());

        display.setRotation(Surface.ROTATION_90);
        // Empty insets only start a new padding pass; the padding comes from the notch height and
        // the display rotation.
        root.dispatchApplyWindowInsets(new WindowInsets.Builder().build());
        // At ROTATION_90 the whole notch height, 80, goes on the left edge.
        assertEquals(80, root.getPaddingLeft());
        assertEquals(0, root.getPaddingTop());

        display.setRotation(Surface.ROTATION_180);
        root.dispatchApplyWindowInsets(new WindowInsets.Builder().build());
        assertEquals(0, root.getPaddingLeft());
        // At ROTATION_180 it moves to the bottom and the left returns to 0.
        assertEquals(80, root.getPaddingBottom());
    }

    @Test
    public void fullscreenDialogsPadTitleAndContentByRotation() {
        NotchActivity activity = Robolectric.buildActivity(NotchActivity.class).setup().get();
        // Rotation is set before the dialog is shown.
        shadowOf(activity.getWindow().getDecorView().getDisplay()).setRotation(Surface.ROTATION_270);
        WebViewDialogFragment dialog = WebViewDialogFragment.newInstance("t", "http://127.0.0.1/x");
        dialog.show(activity.getFragmentManager(), WebViewDialogFragment.TAG);
        activity.getFragmentManager().executePendingTransactions();
        // The height is set by reflection once the dialog view exists; idling then runs pending
        // main-looper work before the padding is read.
        ReflectionHelpers.setField(dialog, "notchBarHeight", 60);
        idle();
        View titleBar = dialog.getView().findViewById(R.id.title_bar);
        int base = titleBar.getPaddingLeft();
        // At ROTATION_270 the notch is on the right: the title bar gets base + 60 on that edge and
        // the content gets 60.
        assertEquals(base + 60, titleBar.getPaddingRight());
        assertEquals(60, dialog.getView().findViewById(R.id.fl_content_container).getPaddingRight());
    }

    @Test
    public void bridgeClientsHandPageEventsToTheirDelegate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TDSWebView webView = new TDSWebView(activity);
        WebBridgeController controller = new WebBridgeController(webView);
        BridgeWebViewClient viewClient = new BridgeWebViewClient(controller);
        BridgeWebChromeClient chromeClient = new BridgeWebChromeClient();
        // With no delegate the view client does not override loads, and the chrome client declines
        // the file chooser.
        assertFalse(viewClient.shouldOverrideUrlLoading(webView, "http://127.0.0.1/a"));
        assertFalse(chromeClient.onShowFileChooser(webView, null, null));

        List<String> events = new ArrayList<>();
        // This delegate records every callback it gets, so the forwarding order can be checked.
        viewClient.setDelegate(new XDWebViewClientDelegate() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                events.add("override " + url);
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                events.add("started " + url);
            }

            public void onPageFinished(WebView view, String url) {
                events.add("finished " + url);
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                events.add("error " + errorCode);
            }
        });
        chromeClient.setDelegate(new XDWebChromeClientDelegate() {
            public void onProgressChanged(WebView view, int newProgress) {
                events.add("progress " + newProgress);
            }

            public void onReceivedTitle(WebView view, String title) {
                events.add("title " + title);
            }

            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
                events.add("chooser");
                return true;
            }
        });
        // No script runs when the handler is called here; the last assertion shows the bridge
        // message is evaluated after the page events.
        controller.callHandler("ready", Map.of("a", 1), null);
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());

        // With a delegate set, its true answer is returned instead of the default false.
        assertTrue(viewClient.shouldOverrideUrlLoading(webView, "http://127.0.0.1/a"));
        viewClient.onPageStarted(webView, "http://127.0.0.1/a", null);
        viewClient.onPageFinished(webView, "http://127.0.0.1/a");
        viewClient.onReceivedError(webView, -2, "offline", "http://127.0.0.1/a");
        chromeClient.onProgressChanged(webView, 50);
        chromeClient.onReceivedTitle(webView, "A");
        assertTrue(chromeClient.onShowFileChooser(webView, null, null));
        // Each client callback reached the delegate once, in the order it was called.
        assertEquals(List.of("override http://127.0.0.1/a", "started http://127.0.0.1/a", "finished http://127.0.0.1/a",
                "error -2", "progress 50", "title A", "chooser"), events);
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("javascript:WebViewJavascriptBridge._handleMessageFromNative('"));
    }

    @Test
    public void riskVerifyPageGetsTheBridgeScriptAndReportsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> verified = new ArrayList<>();
        PhoneVerificationCodeSignInFragment screen = PhoneVerificationCodeSignInFragment.newInstance("http://127.0.0.1/risk");
        // The Kotlin callback must return Unit.INSTANCE, because Java lambdas cannot return Unit
        // implicitly.
        screen.setOnRiskVerified(json -> { verified.add(json); return kotlin.Unit.INSTANCE; });
        screen.show(activity.getFragmentManager(), PhoneVerificationCodeSignInFragment.TAG);
        activity.getFragmentManager().executePendingTransactions();
        TDSWebView webView = screen.getWebRiskVerify();
        ShadowWebView web = shadowOf(webView);
        // The first dialog shown is the loading overlay.
        android.app.Dialog loading = ShadowDialog.getShownDialogs().get(0);
        assertTrue(loading.isShowing());

        web.getWebViewClient().onPageStarted(webView, "http://127.0.0.1/risk", null);
        // Page start injects a script whose success handler calls
        // window.xd_android.onVerifySuccess.
        assertTrue(web.getLastEvaluatedJavascript().contains("window.xd_android.onVerifySuccess(json)"));
        web.getWebViewClient().onPageFinished(webView, "http://127.0.0.1/risk");
        idle();
        // Page finish hides the overlay and loads a javascript: URL into the page.
        assertFalse(loading.isShowing());
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:;(function (window)"));

        web.getWebViewClient().onReceivedError(webView, request(false), ERROR);
        // An error on a sub-resource leaves the error view hidden; only a main-frame error shows
        // it.
        assertEquals(View.GONE, screen.getLlErrorView().getVisibility());
        web.getWebViewClient().onReceivedError(webView, request(true), ERROR);
        assertEquals(View.VISIBLE, screen.getLlErrorView().getVisibility());
        // The retry shows the overlay again; the screen closing before the page finishes hides it.
        screen.getLlErrorView().performClick();
        // The retry opens a new loading dialog, so the latest dialog is the one checked.
        loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        ((PhoneVerificationCodeSignInFragment.RiskJsInterface) web.getJavascriptInterface("xd_android"))
                .onVerifySuccess("{\"ticket\":\"t1\"}");
        idle();
        // The JSON from the page reaches the callback unchanged.
        assertEquals(List.of("{\"ticket\":\"t1\"}"), verified);
        assertNull(fragment(activity, PhoneVerificationCodeSignInFragment.TAG));
        // Closing the screen before its page finishes still hides the retry overlay.
        assertFalse(loading.isShowing());
    }

    @Test
    public void captchaPageGetsTheSceneIdAsOneEncodedParameter() {
        // The scene id holds a space and an ampersand.
        CaptchaDialogFragment captcha = CaptchaDialogFragment.newInstance("level 3&retry", (token, error) -> { });
        Uri url = Uri.parse(captcha.getArguments().getString(WebViewDialogFragment.ARG_URL));
        // It decodes back whole, so the ampersand did not split it into a second parameter.
        assertEquals("level 3&retry", url.getQueryParameter("scene_id"));
    }

    /**
     * Host-lookup error with the text "offline", shared by both error calls.
     */
    private static final WebResourceError ERROR = new WebResourceError() {
        public int getErrorCode() {
            return WebViewClient.ERROR_HOST_LOOKUP;
        }

        public CharSequence getDescription() {
            return "offline";
        }
    };

    /**
     * Builds a GET for the risk URL; only the main-frame flag changes between calls.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse("http://127.0.0.1/risk");
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }
}
