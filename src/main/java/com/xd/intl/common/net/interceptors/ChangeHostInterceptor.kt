package com.xd.intl.common.net.interceptors

import com.xd.intl.common.net.HostManager
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends requests for the backend's host to the scheme and port of the current base url, so a
 * request built before the configuration changed still reaches the backend it names now.
 */
class ChangeHostInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val base = HostManager.getInstance().xDBaseUrl.toHttpUrlOrNull() ?: return chain.proceed(request)
        if (request.url.host != base.host || (request.url.scheme == base.scheme && request.url.port == base.port)) {
            return chain.proceed(request)
        }
        val url = request.url.newBuilder().scheme(base.scheme).port(base.port).build()
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
