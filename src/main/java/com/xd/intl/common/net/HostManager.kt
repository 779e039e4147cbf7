package com.xd.intl.common.net

import com.xd.intl.common.utils.XDConfigManager

/**
 * Where the SDK's backend is: the `serverUrl` of the configuration.
 */
class HostManager private constructor() {
    val xDBaseUrl: String
        get() = XDConfigManager.getInstance().xdConfig?.serverUrl.orEmpty().let { if (it.endsWith("/")) it else "$it/" }

    companion object {
        private val INSTANCE by lazy { HostManager() }

        @JvmStatic
        fun getInstance(): HostManager = INSTANCE
    }
}
