package com.xd.intl.common.utils

import android.os.SystemClock

/**
 * Debounce for the SDK's user-facing entry points.
 */
object CheckClickHelper {
    private const val INTERVAL_MS = 500L
    private var lastClickTime = -INTERVAL_MS

    /** True, with a tip, when called again within [INTERVAL_MS] of the last accepted call. */
    @JvmStatic
    fun antiShakeClickWithTips(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < INTERVAL_MS) {
            // Before init there is no app context to show the tip with.
            runCatching { ToastUtils.showShort(LifeUtil.getApp(), "Operating too frequently, please try again later") }
            return true
        }
        lastClickTime = now
        return false
    }
}
