/*
 * Robolectric tests of the GDT and TT ad helpers: init, event tracking, and how they reject bad
 * event parameters. setUp installs one callback on both helpers that records each failure as "code
 * message" into errors. Each test can then assert the order and the exact count of reported
 * failures. Successful calls are checked through log lines read from ShadowLog under the tags
 * GDTAction and AppLog.
 */
package com.xd.ads.subpkg.thirdlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.xd.ads.subpkg.XDADsCallback;
import com.xd.ads.subpkg.constant.XDADsActionType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsHelpersTest {
    /**
     * JUnit builds a new test instance per test method, so this list starts empty in each test.
     */
    private final List<String> errors = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The "code msg" format is what the assertions rebuild as PARAMS or OTHER plus a space and
        // the message.
        XDADsCallback callback = (code, msg) -> errors.add(code + " " + msg);
        // The setters are called on the classes, so they are reset on every setUp to point at this
        // instance's list.
        GDTSdkHelper.setXdaDsCallback(callback);
        TTSdkHelper.setXdaDsCallback(callback);
    }

    private static boolean logged(String tag, String msg) {
        // Needs an exact message match, not a prefix.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
    }

    private static JSONObject json(String json) throws Exception {
        return new JSONObject(json);
    }

    /**
     * Numeric codes taken from the enum, so each expected string starts with the same number the
     * callback prints.
     */
    private static final int PARAMS = XDADsCallback.ErrorCode.PARAMS_ERROR.getCode();
    private static final int OTHER = XDADsCallback.ErrorCode.OTHER_ERROR.getCode();

    @Test
    public void gdtInitAndTrack() throws Exception {
        // An empty userActionSetID fails init with a false return and an OTHER code, not PARAMS.
        assertFalse(GDTSdkHelper.init(activity, "", "secret"));
        assertEquals(OTHER + " GDT init error, userActionSetID or appSecretKey is invalid, please check!", errors.get(0));

        assertTrue(GDTSdkHelper.init(activity, "1110", "secret"));
        // A successful init logs a START_APP action with null parameters.
        assertTrue(logged("GDTAction", "logAction START_APP null"));
        GDTSdkHelper.trackEvent(XDADsActionType.REGISTER, json("{method:'phone',isSuccess:true}"));
        assertTrue(logged("GDTAction", "REGISTER phone true"));
        assertEquals("", GDTSdkHelper.getClickId(activity));
        // Only the first, failed init reported anything; the tracking calls added no errors.
        assertEquals(1, errors.size());
    }

    @Test
    public void gdtEventRules() throws Exception {
        GDTSdkHelper.init(activity, "1110", "secret");
        GDTSdkHelper.trackEvent(XDADsActionType.LOGIN, json("{method:'phone'}"));
        // A missing required key passes org.json's own message through as a PARAMS error.
        assertEquals(PARAMS + " No value for isSuccess", errors.get(0));
        GDTSdkHelper.trackEvent(XDADsActionType.REGISTER, json("{method:'',isSuccess:true}"));
        assertEquals(PARAMS + " onEventRegister params 'method' key's value can't be null or empty String, please check!", errors.get(1));
        GDTSdkHelper.trackEvent(XDADsActionType.UPDATE_LEVEL, json("{level:0}"));
        assertEquals(PARAMS + " onEventUpdateLevel params 'level' key's value must be greater than 0.", errors.get(2));
        GDTSdkHelper.trackEvent(XDADsActionType.USER_UNIQUE_ID, null);
        // Only the code is checked for null parameters; the message is not pinned.
        assertEquals(PARAMS, Integer.parseInt(errors.get(3).split(" ")[0]));
        // A negative amount and a missing key are params errors, as in TT.
        String purchase = "{contentType:'t',contentName:'n',contentID:'i',contentNum:1,paymentChannel:'wx',currency:'CNY',isSuccess:true,currencyAmount:-1}";
        GDTSdkHelper.trackEvent(XDADsActionType.PURCHASE, json(purchase));
        assertEquals(PARAMS + " onEventPurchase params 'currencyAmount' key's value must be greater than 0.", errors.get(4));
        GDTSdkHelper.trackEvent(XDADsActionType.ACCESS_PAYMENT_CHANNEL, json("{paymentChannel:'wx'}"));
        assertEquals(PARAMS + " No value for isSuccess", errors.get(5));

        GDTSdkHelper.trackEvent(XDADsActionType.QUEST, json("{questID:'q',questName:'name',questType:'type',questNo:'3',isSuccess:true,desc:'d'}"));
        // Fields are logged in the order questID, questType, questName, questNo, desc, isSuccess,
        // so the payload gives "q type name 3 d true".
        assertTrue(logged("GDTAction", "QUEST q type name 3 d true"));
        GDTSdkHelper.trackEvent(XDADsActionType.RATE, json("{stars:5}"));
        // Types with no dedicated rule go to the generic logAction with the raw JSON, and an empty
        // object is accepted.
        assertTrue(logged("GDTAction", "logAction RATE {\"stars\":5}"));
        GDTSdkHelper.trackEvent(XDADsActionType.ACCESS_ACCOUNT, json("{}"));
        assertTrue(logged("GDTAction", "logAction ACCESS_ACCOUNT {}"));
        // Six invalid calls give exactly six errors; the three valid calls add none.
        assertEquals(6, errors.size());
    }

    @Test
    public void ttInitAndTrack() throws Exception {
        // The app ID is an int here and a String in ttEventRules; both are accepted.
        assertTrue(TTSdkHelper.init(activity, "game", "taptap", 123456));
        assertTrue(logged("AppLog", "init 123456 channel taptap"));
        TTSdkHelper.trackEvent(XDADsActionType.REGISTER, json("{method:'phone',isSuccess:true}"));
        // TT lowercases the event name and turns camelCase keys into snake_case: REGISTER becomes
        // register and isSuccess becomes is_success.
        assertTrue(logged("AppLog", "onEventV3 register {\"method\":\"phone\",\"is_success\":true}"));
        assertEquals("", TTSdkHelper.getClickId(activity));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void ttEventRules() throws Exception {
        TTSdkHelper.init(activity, "game", "taptap", "123456");
        TTSdkHelper.trackEvent(XDADsActionType.ACCESS_ACCOUNT, json("{accountType:'',isSuccess:false}"));
        // An empty account type is sent as is rather than rejected.
        assertTrue(logged("AppLog", "onEventV3 access_account {\"account_type\":\"\",\"is_success\":false}"));
        // The GDT checkout payload lacks currencyAmount, which TT requires.
        String checkout = "{contentType:'t',contentName:'n',contentID:'i',contentNum:1,isVirtualCurrency:false,virtualCurrency:'',currency:'CNY',isSuccess:true}";
        TTSdkHelper.trackEvent(XDADsActionType.INITIATE_CHECKOUT, json(checkout));
        assertEquals(PARAMS + " No value for currencyAmount", errors.get(0));
        String purchase = "{contentType:'t',contentName:'n',contentID:'i',contentNum:1,paymentChannel:'wx',currency:'CNY',isSuccess:true,currencyAmount:-1}";
        TTSdkHelper.trackEvent(XDADsActionType.PURCHASE, json(purchase));
        assertEquals(PARAMS + " onEventPurchase params 'currencyAmount' key's value must be greater than 0.", errors.get(1));
        TTSdkHelper.trackEvent(XDADsActionType.SHARE, json("{to:'wx'}"));
        // SHARE keeps its enum name and its keys unchanged in the logged payload.
        assertTrue(logged("AppLog", "onEventV3 SHARE {\"to\":\"wx\"}"));
        TTSdkHelper.onCustomEvent("", null);
        // An empty custom event name is refused with a PARAMS error before anything is logged.
        assertEquals(PARAMS + " TT onCustomEvent eventName can't be null or empty, please check!", errors.get(2));
        // Only the three bad calls reported; the two accepted events added nothing.
        assertEquals(3, errors.size());
    }
}
