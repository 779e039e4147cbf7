/*
 * End-to-end Robolectric tests of the XDGSDK facade through SdkTestSupport. They cover init with
 * its agreement dialog and refusals, the report page URL, tracking logs, per-user push switches,
 * store review, region lookup online and offline, agreement, captcha and web pages, and the
 * version. The SDK keeps process-wide state, so each test starts with resetSdk or init. nextClick
 * comes before a repeated UI call so debouncing does not drop it.
 */
package com.xd.intl.common;

import static com.xd.intl.common.SdkTestSupport.await;
import static com.xd.intl.common.SdkTestSupport.click;
import static com.xd.intl.common.SdkTestSupport.config;
import static com.xd.intl.common.SdkTestSupport.fragment;
import static com.xd.intl.common.SdkTestSupport.idle;
import static com.xd.intl.common.SdkTestSupport.init;
import static com.xd.intl.common.SdkTestSupport.nextClick;
import static com.xd.intl.common.SdkTestSupport.resetSdk;
import static com.xd.intl.common.SdkTestSupport.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.tds.common.isc.IscServiceManager;
import com.xd.intl.common.base.Lang;
import com.xd.intl.common.bean.AccessToken;
import com.xd.intl.common.bean.XDGRegionInfo;
import com.xd.intl.common.bean.XDUser;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.ui.CaptchaDialogFragment;
import com.xd.intl.common.utils.AgreementManager;
import com.xd.intl.common.utils.LocalCacheManager;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.widget.WebViewDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class XDGSDKTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Matches by prefix, since the logged lines carry more text after these words.
     */
    private static boolean logged(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith(start));
    }

    @Test
    public void initAcceptsAgreementAndStartsComponents() {
        // Success comes with an empty message, so the callback prints "true ".
        assertEquals(List.of("true "), init(activity, config("CN")));
        assertTrue(XDGSDK.isInitialized());
        // Init registered the account service.
        assertNotNull(IscServiceManager.service("XDAccount"));
        assertTrue(logged("GBCommonSDK", "init channel"));

        List<String> again = new ArrayList<>();
        XDGSDK.initWithConfig(activity, config("CN"), (s, m) -> again.add(s + " " + m));
        // The second init is refused without idling the looper, and the message ends with a space.
        assertEquals(List.of("false sdk has been initialized. "), again);
    }

    @Test
    public void initReadsXDConfigJsonAndAdsConfig() {
        resetSdk();
        List<String> results = new ArrayList<>();
        // Init with no config reads the client id xdt-client and the ad settings checked below.
        XDGSDK.init(activity, (s, m) -> results.add(s + " " + m));
        idle();
        click(fragment(activity, AgreementManager.TAG), R.id.btn_right);
        assertEquals(List.of("true "), results);
        assertEquals("xdt-client", XDConfigManager.getInstance().getXdConfig().getClientId());
        // Both ad helpers were started from that config, with the IDs shown in their log lines.
        assertTrue(logged("GDTAction", "init 1110"));
        assertTrue(logged("AppLog", "init 123456 channel douyin"));
    }

    @Test
    public void initRefusals() {
        resetSdk();
        List<String> results = new ArrayList<>();
        XDGSDK.initWithConfig(null, config("CN"), (s, m) -> results.add(s + " " + m));
        XDConfig noClient = config("CN");
        noClient.setClientId("");
        XDGSDK.initWithConfig(activity, noClient, (s, m) -> results.add(s + " " + m));
        idle();
        // The null activity is refused first; an empty client id is refused with the config-file
        // message even though the config was passed in.
        assertEquals(List.of("false param: activity can't be null",
                "false transform local config file: XDConfig.json error, please check!"), results);
        assertFalse(XDGSDK.isInitialized());
    }

    @Test
    public void decliningTheAgreementCallsTheExitHandlerAndAcceptingIsRemembered() {
        resetSdk();
        List<String> events = new ArrayList<>();
        XDGSDK.setExitHandler(() -> events.add("exit"));
        XDGSDK.initWithConfig(activity, config("CN"), (s, m) -> events.add("init " + s));
        idle();
        // The left button declines, which calls the exit handler; the init callback is never
        // called.
        click(fragment(activity, AgreementManager.TAG), R.id.btn_left);
        assertEquals(List.of("exit"), events);
        assertFalse(XDGSDK.isInitialized());

        init(activity, config("CN"));
        resetSdk();
        XDGSDK.initWithConfig(activity, config("CN"), (s, m) -> events.add("init " + s));
        idle();
        // After one accepted init, a reset and a new init succeed without a click, so acceptance
        // outlives resetSdk.
        assertEquals("init true", events.get(events.size() - 1));
    }

    @Test
    public void reportOpensTheReportPageWithTheDeclaredParamsOnly() {
        init(activity, config("CN"));
        XDGSDK.setLanguage(Lang.EN);
        nextClick();
        XDGSDK.report("s1", "r1", "Hero");
        WebViewDialogFragment report = fragment(activity, WebViewDialogFragment.TAG);
        Uri url = Uri.parse(report.getArguments().getString(WebViewDialogFragment.ARG_URL));
        assertEquals("Customer Service", report.getArguments().getString(WebViewDialogFragment.ARG_TITLE));
        assertEquals("test-client", url.getQueryParameter("client_id"));
        assertEquals("r1", url.getQueryParameter("role_id"));
        assertEquals("en", url.getQueryParameter("sdk_lang"));
        // With no user signed in, user_id is empty. server_id and sdk_ver are absent because the
        // report URL template does not declare them, although "s1" was passed.
        assertEquals("", url.getQueryParameter("user_id"));
        assertNull(url.getQueryParameter("server_id"));
        assertNull(url.getQueryParameter("sdk_ver"));
        assertTrue(url.toString().startsWith(SdkTestSupport.backend().baseUrl() + "report?"));

        XDGSDK.setLanguage(Lang.ZH_CN);
        // The language setting also changes which string resources are looked up.
        assertEquals("客服", com.xd.intl.common.utils.Res.getStringValue(activity, "tds_custom_service"));
    }

    @Test
    public void trackingGoesToTheEventLogAndTheAdSdks() {
        init(activity, config("CN"));
        XDGSDK.trackUser("u1");
        XDGSDK.trackRole("s1", "r1", "Hero", 7);
        Map<String, Object> params = new HashMap<>();
        params.put("stage", 3);
        XDGSDK.trackEvent("clear_stage", params);
        XDGSDK.trackEvent("");
        XDGSDK.eventCreateRole();
        assertTrue(logged("TDSLog", "cloud log track_user"));
        assertTrue(logged("TDSLog", "cloud log track_role"));
        assertTrue(logged("TDSLog", "cloud log clear_stage"));
        // An empty event name is only logged as a warning.
        assertTrue(logged("TDSLog", "trackEvent: event name is empty"));
        assertTrue(logged("TDSLog", "cloud log create_role"));
    }

    @Test
    public void pushSwitchesBelongToTheCurrentUser() {
        init(activity, config("CN"));
        XDGSDK.setCurrentUserPushServiceEnable(true);
        // Without a current user, enabling push does not take effect.
        assertFalse(XDGSDK.isCurrentUserPushServiceEnable());

        GlobalUserStore.setCurrentUser(new XDUser("u1", "one", "TapTap"), new AccessToken("kid1", null));
        // User u1 starts with push enabled.
        assertTrue(XDGSDK.isCurrentUserPushServiceEnable());
        XDGSDK.setCurrentUserNightPushServiceEnable(false);
        assertFalse(XDGSDK.isCurrentUserNightPushServiceEnable());
        // Turning night push off leaves day push on.
        assertTrue(XDGSDK.isCurrentUserDayPushServiceEnable());

        GlobalUserStore.setCurrentUser(new XDUser("u2", "two", "TapTap"), null);
        // User u2 has its own switches, so night push is on again.
        assertTrue(XDGSDK.isCurrentUserNightPushServiceEnable());
    }

    @Test
    public void storeReviewOpensTheStoreElseTheWebPage() {
        resetSdk();
        XDGSDK.storeReview();
        // Before init, storeReview starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        init(activity, config("CN"));
        XDGSDK.storeReview();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());

        // Without a store app only a browser can take it.
        String page = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        // From here startActivity only succeeds for intents that resolve, and only the browser
        // entry is registered, so the store intent fails.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "web";
        browser.activityInfo.name = "web.Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        nextClick();
        XDGSDK.storeReview();
        // The web page URL is started instead.
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void regionInfoFromTheBackendOnlineAndFromCacheOrLocaleOffline() {
        List<XDGRegionInfo> regions = new ArrayList<>();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A CN session never looks the region up, so offline it comes from the locale.
        init(activity, config("CN"));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        XDGSDK.getRegionInfo((info, error) -> regions.add(info));
        // With no network and nothing cached, the region comes from the locale.
        assertEquals("local", regions.get(0).getLocationInfoType());

        // Outside CN, init looks the region up and caches it.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        init(activity, config("Global"));
        XDGSDK.getRegionInfo((info, error) -> regions.add(info));
        // Init's own lookup, which writes the cache, may answer after this one.
        await(() -> regions.size() == 2 && LocalCacheManager.getRegionInfoCache() != null);
        assertEquals("ip", regions.get(1).getLocationInfoType());
        // The backend answers the lookup with type ip and country US.
        assertEquals("US", regions.get(1).getCountryCode());

        shadowOf(connectivity).setActiveNetworkInfo(null);
        XDGSDK.getRegionInfo((info, error) -> regions.add(info));
        // Offline again, the cached ip answer is returned instead of the locale.
        assertEquals("ip", regions.get(2).getLocationInfoType());
    }

    @Test
    public void detailAgreementOpensItsPage() {
        init(activity, config("CN"));
        XDGSDK.showDetailAgreement("");
        // An empty URL opens no page.
        assertNull(fragment(activity, WebViewDialogFragment.TAG));
        nextClick();
        XDGSDK.showDetailAgreement("http://127.0.0.1/terms");
        WebViewDialogFragment page = fragment(activity, WebViewDialogFragment.TAG);
        assertEquals("http://127.0.0.1/terms", web(page).getLastLoadedUrl());
    }

    @Test
    public void captchaTokenComesFromTheCaptchaPage() {
        List<String> results = new ArrayList<>();
        resetSdk();
        XDGSDK.validateWithCaptcha(activity, "login", (token, error) -> results.add(token + " " + error.getCode()));
        init(activity, config("CN"));
        XDGSDK.validateWithCaptcha(null, "login", (token, error) -> results.add(token + " " + error.getCode()));
        nextClick();
        XDGSDK.validateWithCaptcha(activity, "login", (token, error) -> results.add(token + " " + error.getCode()));
        // Before init, with a null activity, and under a CN config, the calls fail in that order.
        // Each token is empty, so every line starts with a space.
        assertEquals(List.of(" 60002", " 60020", " 60030"), results);

        init(activity, config("Global"));
        XDGSDK.validateWithCaptcha(activity, "login", (token, error) -> results.add(token + " " + error));
        // Under a Global config the captcha opens as a web dialog.
        CaptchaDialogFragment captcha = fragment(activity, WebViewDialogFragment.TAG);
        Object page = web(captcha).getJavascriptInterface("xd_captcha");
        ((CaptchaDialogFragment.CaptchaJsInterface) page).onResult("tok-1");
        idle();
        // A token from the page comes with a null error.
        assertEquals("tok-1 null", results.get(3));

        nextClick();
        XDGSDK.validateWithCaptcha(activity, "login", (token, error) -> results.add(token + " " + error.getCode()));
        ((CaptchaDialogFragment) fragment(activity, WebViewDialogFragment.TAG)).dismiss();
        idle();
        // Dismissing the dialog reports CANCEL_CODE with an empty token.
        assertEquals(" " + CaptchaDialogFragment.CANCEL_CODE, results.get(4));
    }

    @Test
    public void webPagesOpenPreloadedAndReportClosing() {
        init(activity, config("CN"));
        List<String> actions = new ArrayList<>();
        XDGSDK.openWebPage(activity, "", (action, data) -> actions.add(action + " " + data));
        // An empty URL answers at once with action 0 and null data, and no page opens.
        assertEquals(List.of("0 null"), actions);

        String url = SdkTestSupport.backend().baseUrl() + "agreement";
        nextClick();
        XDGSDK.preloadWebPage(activity, url);
        nextClick();
        XDGSDK.openWebPage(activity, url, (action, data) -> actions.add(action + " " + data));
        WebViewDialogFragment page = fragment(activity, WebViewDialogFragment.TAG);
        // The page opened after preloading loads the same URL.
        assertEquals(url, web(page).getLastLoadedUrl());
        page.dismiss();
        idle();
        // Dismissing the page reports the same 0 null as the empty-URL case.
        assertEquals("0 null", actions.get(1));
    }

    @Test
    public void versionAndAgreementList() {
        // The version reads as name followed by the numeric code in parentheses.
        assertEquals("6.23.13 ( 6023130 )", XDGSDK.getVersionName());
        assertTrue(XDGSDK.getAgreementList().isEmpty());
    }
}
