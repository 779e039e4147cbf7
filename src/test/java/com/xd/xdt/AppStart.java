/*
 * Runs one scripted session and prints each result without asserting anything. It launches
 * MainActivity and reads the game's XDConfig.json asset to start a BackendServer on its port. It
 * then initialises XDGSDK, accepts the agreement dialog and asks for region info. Main-looper
 * idles between steps let queued main-thread work finish before the next step reads its result.
 */
package com.xd.xdt;

import android.app.DialogFragment;
import android.net.Uri;

import com.xd.backend.BackendServer;
import com.xd.intl.common.R;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.XDGSDK;
import com.xd.intl.common.utils.AgreementManager;
import com.xd.intl.common.utils.GsonUtils;
import com.xd.intl.common.utils.XDConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (see README): launches MainActivity under Robolectric, the Android host,
 * starts the backend stand-in, and does what the game scripts do with the SDK. Not part of the
 * default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("MainActivity started, engine command line: " + activity.getIntent().getStringExtra("unity"));

        // The backend stand-in listens where the game's own XDConfig.json points.
        XDConfig config = GsonUtils.json2Obj(new String(activity.getAssets().open(XDConfigManager.CONFIG_FILE).readAllBytes()), XDConfig.class);
        BackendServer backend = BackendServer.start(Uri.parse(config.getServerUrl()).getPort());
        XDGSDK.init(activity, (success, message) ->
                System.out.println("XDGSDK.init -> success: " + success + " " + message));
        ShadowLooper.idleMainLooper();
        DialogFragment agreement = (DialogFragment) activity.getFragmentManager().findFragmentByTag(AgreementManager.TAG);
        System.out.println("Agreement shown, the player accepts it");
        // The agreement fragment must already be attached under AgreementManager.TAG after the
        // idle, or getView() fails here.
        agreement.getView().findViewById(R.id.btn_right).performClick();
        ShadowLooper.idleMainLooper();
        System.out.println("XDGSDK.isInitialized -> " + XDGSDK.isInitialized() + ", version " + XDGSDK.getVersionName());
        // A one-element array lets the lambda store the answer in a local the loop can read.
        String[] region = new String[1];
        XDGSDK.getRegionInfo((info, error) -> region[0] = info != null
                ? info.getCountryCode() + " " + info.getTimeZone() + " (" + info.getLocationInfoType() + ")" : "error " + error.getMessage());
        // Polls up to 500 times with 10 ms sleeps, about 5 seconds, idling the looper each round
        // so main-thread callbacks run; region stays null if no answer arrives in time.
        for (int i = 0; i < 500 && region[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        System.out.println("XDGSDK.getRegionInfo -> " + region[0]);
        backend.stop();
    }
}
