package com.xd.intl.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.xd.backend.BackendServer;
import com.xd.intl.common.utils.AgreementManager;
import com.xd.intl.common.utils.CheckClickHelper;

import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Helpers for tests that run the SDK as the game does: the backend stand-in, a config that points
 * at it, and init with the agreement accepted. The SDK keeps process-wide state, so each init
 * starts from a fresh core.
 */
public final class SdkTestSupport {
    private static BackendServer backend;

    private SdkTestSupport() {
    }

    public static synchronized BackendServer backend() {
        if (backend == null) {
            try {
                backend = BackendServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return backend;
    }

    public static XDConfig config(String regionType) {
        String base = backend().baseUrl();
        XDConfig config = new XDConfig();
        config.setClientId("test-client");
        config.setGameName("test-game");
        config.setRegionType(regionType);
        config.setServerUrl(base);
        config.setReportUrl(base + "report?client_id=&role_id=&user_id=&sdk_lang=&region=");
        config.setAgreementUrl(base + "agreement?v=1");
        config.setWebWhiteList(Collections.singletonList("127.0.0.1"));
        return config;
    }

    /** Forgets any earlier init and lets the next debounced call through. */
    public static void resetSdk() {
        ReflectionHelpers.setField(XDCommonCore.getInstance(), "initialized", false);
        ReflectionHelpers.setField(XDCommonCore.getInstance(), "mWeakRefActivity", null);
        nextClick();
    }

    public static void nextClick() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ReflectionHelpers.setField(CheckClickHelper.INSTANCE, "lastClickTime", -1000L);
    }

    /** Inits the SDK on [activity] with [config], accepts the agreement and returns the callback's answers. */
    public static List<String> init(Activity activity, XDConfig config) {
        resetSdk();
        List<String> results = new ArrayList<>();
        XDGSDK.initWithConfig(activity, config, (success, message) -> results.add(success + " " + message));
        idle();
        DialogFragment agreement = (DialogFragment) activity.getFragmentManager().findFragmentByTag(AgreementManager.TAG);
        if (agreement != null) {
            agreement.getView().findViewById(R.id.btn_right).performClick();
            idle();
        }
        return results;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until [condition] holds; network answers arrive from other threads. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static <T extends Fragment> T fragment(Activity activity, String tag) {
        activity.getFragmentManager().executePendingTransactions();
        @SuppressWarnings("unchecked")
        T fragment = (T) activity.getFragmentManager().findFragmentByTag(tag);
        return fragment;
    }

    public static ShadowWebView web(Fragment fragment) {
        return shadowOf((WebView) fragment.getView().findViewById(R.id.web_container));
    }

    public static void click(Fragment fragment, int id) {
        View view = fragment.getView().findViewById(id);
        view.performClick();
        idle();
    }
}
