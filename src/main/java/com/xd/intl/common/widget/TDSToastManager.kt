/*
 * Shows and hides a non-cancelable spinner dialog over an activity, one at a time. Every public
 * call runs on the main thread, directly when already there and posted otherwise, so the dialog
 * reference and the timeout are only touched on that thread. A new overlay first closes the old
 * one and cancels its pending timeout.
 */
package com.xd.intl.common.widget

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.Window
import android.widget.ProgressBar
import com.xd.intl.common.utils.ActivityUtils

/**
 * The SDK's loading overlay: one at a time, callable from any thread.
 */
class TDSToastManager private constructor() {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var loadingDialog: Dialog? = null
    /**
     * One shared runnable, so the removeCallbacks in dismissNow cancels whichever timeout is
     * pending.
     */
    private val timeout = Runnable { dismissNow() }

    fun showLoading(activity: Activity?) = showLoading(activity, 0)

    /** Shows the overlay on [activity]; with [timeoutMs] > 0 it goes away by itself after that time. */
    fun showLoading(activity: Activity?, timeoutMs: Int) = runOnMain {
        if (ActivityUtils.isActivityNotAlive(activity)) return@runOnMain
        dismissNow()
        loadingDialog = Dialog(activity!!).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(ProgressBar(activity))
            setCancelable(false)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            show()
        }
        // With 3000 the overlay closes after three seconds unless it is dismissed or replaced
        // first; 0 or less never times out.
        if (timeoutMs > 0) mainHandler.postDelayed(timeout, timeoutMs.toLong())
    }

    fun dismiss() = runOnMain { dismissNow() }

    private fun dismissNow() {
        mainHandler.removeCallbacks(timeout)
        // Any exception thrown by dismiss is swallowed, so the reference below is still cleared.
        loadingDialog?.let { if (it.isShowing) runCatching { it.dismiss() } }
        loadingDialog = null
    }

    private fun runOnMain(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) action() else mainHandler.post(action)
    }

    companion object {
        private val INSTANCE by lazy { TDSToastManager() }

        @JvmStatic
        fun instance(): TDSToastManager = INSTANCE
    }
}
