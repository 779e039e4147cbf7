/*
 * Stand-in for ByteDance's BDConvert ad-conversion SDK (an ad service, not rebuilt here). It has
 * no install campaign to read, so there is no click id; like the SDK, it needs init first.
 */
package com.bytedance.ads.convert;

import android.content.Context;
import android.util.Log;

public class BDConvert {
    private static final BDConvert INSTANCE = new BDConvert();
    private static boolean initialized;

    public static BDConvert getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        initialized = true;
        Log.i("BDConvert", "init");
    }

    public static String getClickId(Context context) {
        if (!initialized) throw new IllegalStateException("BDConvert is not initialized");
        return "";
    }
}
