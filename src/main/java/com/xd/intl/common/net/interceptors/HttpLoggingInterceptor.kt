/*
 * At BODY, logs each request's method, URL, headers and body, then the response code and up to 256
 * KiB of the response body. At NONE, it passes requests through untouched.
 */
package com.xd.intl.common.net.interceptors

import com.xd.intl.common.utils.TDSLogger
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

/**
 * Logs requests and responses with their bodies at [Level.BODY].
 */
class HttpLoggingInterceptor : Interceptor {
    enum class Level { NONE, BODY }

    private var level = Level.NONE

    fun setLevel(level: Level): HttpLoggingInterceptor = apply { this.level = level }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (level == Level.NONE) return chain.proceed(request)
        val body = request.body?.let { Buffer().apply { it.writeTo(this) }.readUtf8() }
        TDSLogger.d("--> ${request.method} ${request.url}\n${request.headers}${body.orEmpty()}")
        val response = chain.proceed(request)
        // peekBody reads a copy capped at MAX_BODY, so the real response body stays unread for the
        // caller.
        TDSLogger.d("<-- ${response.code} ${request.url}\n${response.peekBody(MAX_BODY).string()}")
        return response
    }

    private companion object {
        const val MAX_BODY = 256 * 1024L
    }
}
