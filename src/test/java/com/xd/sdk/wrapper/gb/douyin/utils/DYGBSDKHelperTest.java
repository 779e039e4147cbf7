/*
 * Checks that the DouYin GB helper refuses every event report until an init succeeds. It resets
 * the static init flags on both sides, then shows that an init with an empty second argument
 * before onCreate fails with code -1. After onCreate, an init with a non-empty argument succeeds,
 * and the game-active, register and login reports then return true.
 */
package com.xd.sdk.wrapper.gb.douyin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DYGBSDKHelperTest {

    @Test
    public void reportsOnlyAfterSuccessfulInit() {
        // Both sides keep static state across tests: start from a process that has done neither step.
        ReflectionHelpers.setStaticField(DYGBSDKHelper.class, "isInit", false);
        ReflectionHelpers.setStaticField(GBCommonSDK.class, "appContext", null);
        DYGBSDKHelper helper = DYGBSDKHelper.INSTANCE;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> results = new ArrayList<>();

        assertFalse(helper.onGameActive());
        helper.init(activity, "", results::add);
        assertTrue(results.get(0).toString().contains("init failed: code:-1"));
        // The failed init leaves the helper off, so reports still return false.
        assertFalse(helper.onRegister("u1"));

        helper.onCreate(activity.getApplicationContext());
        helper.init(activity, "taptap", results::add);
        // Each init call appends one result through the callback, so index 1 holds the second
        // init's answer.
        assertEquals("Success(true)", results.get(1).toString());
        helper.setGameActivity(activity);
        assertTrue(helper.onGameActive());
        assertTrue(helper.onRegister("u1"));
        assertTrue(helper.onLogin("u1"));
    }
}
