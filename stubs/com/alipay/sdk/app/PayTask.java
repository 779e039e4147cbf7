/*
 * Stand-in for the Alipay SDK's PayTask (not served by any registry). It cannot pay: it makes no
 * payment and answers every order with Alipay's "order failed" status, so nothing is ever reported
 * paid by it.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Blocks like the real call would; the answer has Alipay's keys resultStatus, memo, result. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Log.i("AlipaySDK", "payV2 in " + activity.getPackageName() + " (" + EnvUtils.env + "): " + orderInfo);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "Alipay SDK is not in this build");
        result.put("result", "");
        return result;
    }
}
