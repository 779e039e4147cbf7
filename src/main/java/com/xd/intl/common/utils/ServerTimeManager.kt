package com.xd.intl.common.utils

/**
 * Current time as the backend's clock gives it, from the Date of its responses.
 */
class ServerTimeManager private constructor() {
    @Volatile
    private var offsetMillis = 0L

    val calibrationTime: Long
        get() = System.currentTimeMillis() + offsetMillis

    fun calibrate(serverTimeMillis: Long) {
        offsetMillis = serverTimeMillis - System.currentTimeMillis()
    }

    companion object {
        private val INSTANCE by lazy { ServerTimeManager() }

        @JvmStatic
        fun getInstance(): ServerTimeManager = INSTANCE
    }
}
