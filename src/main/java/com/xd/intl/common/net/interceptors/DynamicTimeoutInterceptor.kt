/*
 * Applies a per-request timeout, read in seconds from the XD-Timeout header, to connect, read and
 * write for that call only. The header is removed before the request is sent.
 */
package com.xd.intl.common.net.interceptors

import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

/**
 * A request may set its own timeout, in seconds, with the [HEADER] header.
 */
class DynamicTimeoutInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // A missing or non-numeric header leaves the client's own timeouts; "15" sets all three to
        // 15 seconds.
        val seconds = request.header(HEADER)?.toIntOrNull() ?: return chain.proceed(request)
        return chain.withConnectTimeout(seconds, TimeUnit.SECONDS)
            .withReadTimeout(seconds, TimeUnit.SECONDS)
            .withWriteTimeout(seconds, TimeUnit.SECONDS)
            .proceed(request.newBuilder().removeHeader(HEADER).build())
    }

    companion object {
        const val HEADER = "XD-Timeout"
    }
}
