/*
 * Robolectric tests for the China one-key phone sign-in. Each sign-in test calls
 * AliOneKeySignInImpl.login(), opens the Intent it starts as a LoginAuthActivity, taps views found
 * by tag and compares the strings the shared callback appended to answers. setUp builds a fresh
 * host Activity and runs IscThirdLoginCNService.init on it before every test. The remaining tests
 * open CustomProtocolWebActivity, either through the sign-in page's protocol link or with a
 * hand-built Intent. They drive its WebView through Robolectric's ShadowWebView to check the
 * title, loading dialog, error view, back navigation and rotation-dependent padding.
 */
package com.xd.third.logincn;

import static com.xd.intl.common.SdkTestSupport.config;
import static com.xd.intl.common.SdkTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.Surface;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.LoginAuthActivity;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.xd.intl.account.callback.IGetOneKeySignInTokenCallback;
import com.xd.intl.account.callback.SwitchType;
import com.xd.intl.common.SdkTestSupport;
import com.xd.intl.common.utils.Res;
import com.xd.third.logincn.impl.AliOneKeySignInImpl;
import com.xd.third.logincn.isc.IscThirdLoginCNService;
import com.xd.third.logincn.ui.CustomProtocolWebActivity;
import com.xd.third.logincn.util.AliPhoneAuthApiHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginCNTest {
    private Activity activity;
    /**
     * Every callback outcome is appended here in order, so one assertEquals can compare a test's
     * whole sequence; JUnit makes a new test instance per method, so each test starts empty.
     */
    private final List<String> answers = new ArrayList<>();
    private final IGetOneKeySignInTokenCallback callback = new IGetOneKeySignInTokenCallback() {
        public void onTokenResult(String token, String extras, String[] permissions) {
            // A null token records "error " plus extras; otherwise only the permissions are
            // recorded, formatted by Arrays.toString, e.g. {"user_info"} gives "token
            // [user_info]".
            answers.add(token == null ? "error " + extras : "token " + Arrays.toString(permissions));
        }

        public void onLoginSwitch(SwitchType type) {
            // Records the SwitchType subclass's simple name, such as Switch2Phone, so tests
            // compare plain strings.
            answers.add(type.getClass().getSimpleName());
        }

        public void onLoginCancel() {
            answers.add("cancel");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new IscThirdLoginCNService().init(activity);
    }

    /** Signs in as the account module does and opens the page the SDK asked for. */
    private LoginAuthActivity login(String... permissions) {
        new AliOneKeySignInImpl(activity, permissions, callback).login();
        // login() is expected to start exactly the sign-in page on the host;
        // getNextStartedActivity pops that Intent, and setup() runs the page through create, start
        // and resume so its tagged views exist before tapping.
        Intent page = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(LoginAuthActivity.class, page).setup().get();
    }

    private static void tap(Activity page, String tag) {
        // findViewWithTag gives null when no view carries the tag, so a missing tag fails the test
        // here with a NullPointerException rather than a clear assertion.
        page.getWindow().getDecorView().findViewWithTag(tag).performClick();
    }

    private static CustomProtocolWebActivity protocolPage(Intent intent) {
        return Robolectric.buildActivity(CustomProtocolWebActivity.class, intent).setup().get();
    }

    private static String url() {
        // The agreement URL on the test backend; the protocol page is expected to load this exact
        // string and report it as finished.
        return SdkTestSupport.backend().baseUrl() + "agreement?v=1";
    }

    @Test
    public void signInThroughTheLoadedModuleGivesTheTokenWithTheTickedPermissions() {
        // With authHelper cleared the helper reports the environment unavailable; the sign-in
        // further down still opens a page, so SdkTestSupport.init has to make it available again.
        ReflectionHelpers.setField(AliPhoneAuthApiHelper.getInstance(), "authHelper", null);
        assertFalse(AliPhoneAuthApiHelper.getInstance().isEnvAvailable());
        // SdkTestSupport.init returns the results it received as strings; exactly one, "true ", is
        // expected for the CN config.
        assertEquals(List.of("true "), SdkTestSupport.init(activity, config("CN")));
        LoginAuthActivity page = login("user_info", "friends");
        // The latest dialog must already be closed once the sign-in page is up.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowLog.getLogsForTag("TDSLog").stream().anyMatch(l -> l.msg.contains("one_key_login_page")));

        // Of the two permissions passed, only user_info is reported after this box is tapped.
        tap(page, "custom_cb_permission_1");
        // Login with the agreement checkbox unticked produces no callback at all; only after
        // TAG_CHECKBOX is tapped does login give the token and finish the page.
        tap(page, LoginAuthActivity.TAG_LOGIN);
        assertTrue(answers.isEmpty());
        tap(page, LoginAuthActivity.TAG_CHECKBOX);
        tap(page, LoginAuthActivity.TAG_LOGIN);
        assertEquals(List.of("token [user_info]"), answers);
        assertTrue(page.isFinishing());
    }

    @Test
    public void nullContextOrUnavailableEnvAnswersAtOnceWithoutAPage() {
        new AliOneKeySignInImpl(null, null, callback).login();
        // A null context fails with "context is null."; an absent SIM makes the environment
        // unavailable, giving the code -1 JSON. Neither case starts an activity.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        new AliOneKeySignInImpl(activity, null, callback).login();
        assertEquals(List.of("error context is null.",
                "error {\"code\":\"-1\",\"msg\":\"One Key Sign In is unavailable.\"}"), answers);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backCloseAndSwitchControlsEndThePageAndSay() {
        LoginAuthActivity page = login();
        // Title and email switch are in the SDK's language (zh-CN by default), not the device's (en).
        View root = page.getWindow().getDecorView();
        assertEquals("本机号码一键登录", ((TextView) root.findViewById(R.id.tv_phone_sign_in_title)).getText().toString());
        assertEquals("邮箱登录", ((TextView) root.findViewWithTag("custom_tv_email_switch")).getText().toString());
        // Back and the close icon each record "cancel", and the phone and email switches record
        // their SwitchType and finish the page. TAG_SWITCH leaves the page open and adds nothing,
        // so five actions give four answers.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        page = login();
        tap(page, "custom_iv_phone_switch");
        assertTrue(page.isFinishing());
        page = login();
        tap(page, "custom_tv_email_switch");
        assertTrue(page.isFinishing());
        page = login();
        tap(page, LoginAuthActivity.TAG_SWITCH);
        assertFalse(page.isFinishing());
        tap(page, "custom_iv_close");
        assertTrue(page.isFinishing());
        assertEquals(List.of("cancel", "Switch2Phone", "Switch2Email", "cancel"), answers);
    }

    @Test
    public void unreadableResultsAndGatewayFailuresBecomeErrorExtras() {
        LoginAuthActivity page = login();
        // Takes the listener held by the PhoneNumberAuthHelper instance, so the test can feed it
        // results as the gateway would.
        TokenResultListener sdk = ReflectionHelpers.getField(PhoneNumberAuthHelper.getInstance(activity), "authListener");
        // A success that is not JSON and a null failure both become code -2 errors, with the raw
        // text as msg when there is one, and neither finishes the page.
        sdk.onTokenSuccess("not json");
        sdk.onTokenFailed(null);
        assertFalse(page.isFinishing());

        tap(page, LoginAuthActivity.TAG_CHECKBOX);
        // With no active network the login tap fails with gateway code 600011; the loading view is
        // hidden again and the page finishes.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(page, LoginAuthActivity.TAG_LOGIN);
        assertEquals(View.GONE, page.getWindow().getDecorView().findViewWithTag(LoginAuthActivity.TAG_LOADING).getVisibility());
        assertTrue(page.isFinishing());
        assertEquals(List.of("error {\"code\":\"-2\",\"msg\":\"not json\"}", "error {\"code\":\"-2\"}",
                "error {\"code\":\"600011\",\"msg\":\"no SIM card or network for the gateway\"}"), answers);
    }

    @Test
    public void protocolLinkOfTheSignInPageOpensTheProtocolPage() {
        SdkTestSupport.init(activity, config("CN"));
        LoginAuthActivity signIn = login();
        tap(signIn, LoginAuthActivity.TAG_PROTOCOL);
        Intent intent = shadowOf(signIn).getNextStartedActivity();
        // The protocol link's Intent must resolve, through the manifest, to
        // CustomProtocolWebActivity.
        assertEquals(CustomProtocolWebActivity.class.getName(),
                activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        CustomProtocolWebActivity page = protocolPage(intent);
        WebView webView = page.findViewById(R.id.containerWebView);
        ShadowWebView web = shadowOf(webView);
        TextView title = page.findViewById(com.xd.intl.common.R.id.tv_title);
        // Opened after SdkTestSupport.init, the page loads the backend agreement URL and first
        // shows the tds_agreement_link string as its title.
        assertEquals(url(), web.getLastLoadedUrl());
        assertEquals(Res.getStringValue(page, "tds_agreement_link"), title.getText().toString());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The loading dialog stays up until onPageFinished, and idle() is needed before its
        // dismissal can be seen.
        web.getWebViewClient().onPageFinished(webView, url());
        idle();
        assertFalse(loading.isShowing());
        web.getWebChromeClient().onReceivedTitle(webView, "Terms");
        // An empty received title is ignored, so "Terms" stays.
        web.getWebChromeClient().onReceivedTitle(webView, "");
        assertEquals("Terms", title.getText().toString());

        // Back steps the WebView back while it can go back (one goBack call, page stays) and
        // finishes the page only when it cannot.
        web.setCanGoBack(true);
        page.findViewById(com.xd.intl.account.R.id.iv_back).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(page.isFinishing());
        web.setCanGoBack(false);
        page.findViewById(com.xd.intl.account.R.id.iv_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void errorViewRetriesAndAPageWithoutUrlLoadsNothing() {
        Intent intent = new Intent(activity, CustomProtocolWebActivity.class).putExtra("url", url()).putExtra("name", "Terms");
        CustomProtocolWebActivity page = protocolPage(intent);
        WebView webView = page.findViewById(R.id.containerWebView);
        View error = page.findViewById(R.id.ll_error_view);
        TextView title = page.findViewById(com.xd.intl.common.R.id.tv_title);
        assertEquals(Res.getStringValue(page, "tds_network_error_retry"),
                ((TextView) page.findViewById(R.id.tv_error_tips)).getText().toString());
        // The proxy answers true to every method, so isForMainFrame() is true and the error is
        // treated as a main-frame failure.
        WebResourceRequest mainFrame = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> true);
        // A main-frame error shows the retry view and hides the loading dialog.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, mainFrame, null);
        idle();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Tapping the error view hides it, restores the title from the "name" extra (replacing
        // "Old") and shows the loading dialog again.
        title.setText("Old");
        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals("Terms", title.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        page.findViewById(R.id.iv_close).performClick();
        assertTrue(page.isFinishing());

        Dialog before = ShadowDialog.getLatestDialog();
        // Without a "url" extra nothing is loaded and no new loading dialog appears, but the title
        // still comes from "name".
        page = protocolPage(new Intent(activity, CustomProtocolWebActivity.class).putExtra("name", "Terms"));
        assertNull(shadowOf((WebView) page.findViewById(R.id.containerWebView)).getLastLoadedUrl());
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals("Terms", ((TextView) page.findViewById(com.xd.intl.common.R.id.tv_title)).getText().toString());
    }

    @Test
    public void protocolPagePadsTheNotchSideByRotation() {
        CustomProtocolWebActivity page = protocolPage(new Intent(activity, CustomProtocolWebActivity.class));
        idle();
        View root = page.findViewById(R.id.ll_root_container);
        int horizontal = page.getResources().getDimensionPixelSize(R.dimen.tds_webview_padding_horizontal);
        int vertical = page.getResources().getDimensionPixelSize(R.dimen.tds_webview_padding_vertical);
        // Before any notch height is set, the root has the plain vertical padding at the bottom.
        assertEquals(vertical, root.getPaddingBottom());
        ReflectionHelpers.setField(page, "notchBarHeight", 30);
        // With notchBarHeight 30, the 30 goes on the side the notch is on: left for ROTATION_90
        // (horizontal+30, 0, horizontal, 0), bottom for 180, right for 270, and top for 0.
        assertEquals(List.of(horizontal + 30, 0, horizontal, 0), padding(page, root, Surface.ROTATION_90));
        assertEquals(List.of(0, vertical, 0, vertical + 30), padding(page, root, Surface.ROTATION_180));
        assertEquals(List.of(horizontal, 0, horizontal + 30, 0), padding(page, root, Surface.ROTATION_270));
        assertEquals(List.of(0, vertical + 30, 0, vertical), padding(page, root, Surface.ROTATION_0));
    }

    /** Turns the display to [rotation] and returns the root's padding after the configuration change. */
    private static List<Integer> padding(Activity page, View view, int rotation) {
        // The display is rotated, then onConfigurationChanged is called by hand with an empty
        // Configuration, so the padding the page sets has to come from the display's rotation.
        shadowOf(view.getDisplay()).setRotation(rotation);
        page.onConfigurationChanged(new Configuration());
        return List.of(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
    }
}
