/*
 * Reads device and app facts, giving an empty string or zero when a package lookup fails or a
 * platform field is null.
 */
package com.xd.intl.common.utils

import android.content.Context
import android.os.Build
import java.io.File

object DeviceUtils {
    @JvmStatic
    fun getPackageVersion(context: Context): String =
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() ?: ""

    /**
     * longVersionCode joins the major and minor version codes; a failed lookup gives 0.
     */
    @JvmStatic
    fun getPackageVersionCode(context: Context): Long =
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode }.getOrDefault(0L)

    @JvmStatic
    fun getScreenResolution(context: Context): String =
        context.resources.displayMetrics.let { "${it.widthPixels}x${it.heightPixels}" }

    /**
     * Reports only the first supported ABI, which is the device's preferred one.
     */
    @JvmStatic
    fun getCpuInfo(): String = Build.SUPPORTED_ABIS.firstOrNull() ?: ""

    /** Total memory as /proc/meminfo gives it, e.g. "7812345 kB"; "" when unreadable. */
    @JvmStatic
    fun getTotalRAM(): String = runCatching {
        // A missing MemTotal line throws, which turns into an empty string.
        File("/proc/meminfo").useLines { lines ->
            lines.first { it.startsWith("MemTotal:") }.substringAfter(":").trim()
        }
    }.getOrDefault("")

    @JvmStatic
    fun getOSVersion(): String = Build.VERSION.RELEASE ?: ""

    @JvmStatic
    fun getDeviceName(): String = Build.BRAND ?: ""
}
