package com.xd.intl.common.net.interceptors

import com.xd.intl.common.utils.ServerTimeManager
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sets the server clock from the Date of each response.
 */
class ServerTimeInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        response.headers.getDate("Date")?.let { ServerTimeManager.getInstance().calibrate(it.time) }
        return response
    }
}
