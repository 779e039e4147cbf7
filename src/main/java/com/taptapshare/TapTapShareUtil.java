package com.taptapshare;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * TapTap app checks: the CN app (com.taptap) or the global one (com.taptap.global).
 */
public class TapTapShareUtil {
    private static final String[] TAPTAP_PACKAGES = {"com.taptap", "com.taptap.global"};

    public static boolean checkTapTapInstall(Context context) {
        for (String packageName : TAPTAP_PACKAGES) {
            try {
                context.getPackageManager().getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
                // Try the next package.
            }
        }
        return false;
    }
}
