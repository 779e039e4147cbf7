package com.xd.intl.common.tracker.aliyun

/**
 * The sign-in funnel of the SDK's event log.
 */
class LoginLogger private constructor() {

    /** A step of the one-key sign-in page, e.g. "start" once the page is open. */
    fun oneKeyLoginPage(step: String) {
        CloudLogHelper.log("one_key_login_page", mapOf("step" to step))
    }

    companion object {
        private val INSTANCE by lazy { LoginLogger() }

        @JvmStatic
        fun getInstance(): LoginLogger = INSTANCE
    }
}
