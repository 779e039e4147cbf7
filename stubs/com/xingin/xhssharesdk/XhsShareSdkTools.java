/*
 * Stand-in for the XHS share SDK's tools (not served from any registry): asks the PackageManager
 * whether the XHS app (com.xingin.xhs) is installed.
 */
package com.xingin.xhssharesdk;

import android.content.Context;
import android.content.pm.PackageManager;

public class XhsShareSdkTools {
    static final String XHS_PACKAGE = "com.xingin.xhs";

    public static boolean isXhsInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(XHS_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
