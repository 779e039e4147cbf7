/*
 * Times each HTTP call from its start to its end or failure and logs the elapsed time only while
 * debug logging is on. The factory makes a new listener for each call, so the start time held here
 * belongs to that one call.
 */
package com.xd.intl.common.net.interceptors

import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.TDSLogger
import okhttp3.Call
import okhttp3.EventListener
import java.io.IOException

/**
 * Logs how long each call took, when SDK logging is on.
 */
class HttpEventListener private constructor() : EventListener() {
    private var startNanos = 0L

    override fun callStart(call: Call) {
        startNanos = System.nanoTime()
    }

    override fun callEnd(call: Call) {
        log(call, "done")
    }

    override fun callFailed(call: Call, ioe: IOException) {
        log(call, "failed: ${ioe.message}")
    }

    private fun log(call: Call, outcome: String) {
        if (EnvHelper.isLogDebuggable()) {
            // Nanoseconds divided by 1,000,000 give whole milliseconds, so 2,500,000 ns logs as 2
            // ms.
            TDSLogger.d("${call.request().url} $outcome in ${(System.nanoTime() - startNanos) / 1_000_000} ms")
        }
    }

    companion object {
        @JvmField
        val FACTORY: EventListener.Factory = EventListener.Factory { HttpEventListener() }
    }
}
