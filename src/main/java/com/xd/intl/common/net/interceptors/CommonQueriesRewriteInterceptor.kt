/*
 * Appends each common parameter the url lacks to requests for the backend host once the loader
 * exists. The time comes from the server-calibrated clock.
 */
package com.xd.intl.common.net.interceptors

import com.xd.intl.common.net.CommonParameterManager
import com.xd.intl.common.net.HostManager
import com.xd.intl.common.utils.ServerTimeManager
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the common parameters to the query of each backend request that does not set them itself.
 * Other hosts get none.
 */
class CommonQueriesRewriteInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val loader = CommonParameterManager.getInstance().getArgumentsLoader()
        val backendHost = HostManager.getInstance().xDBaseUrl.toHttpUrlOrNull()?.host
        // Requests pass unchanged before the agreement is accepted, when the loader is null, and
        // for any host other than the configured backend's.
        if (loader == null || request.url.host != backendHost) return chain.proceed(request)
        val url = request.url.newBuilder().apply {
            // A parameter the url already has, such as lang=en, keeps its value; only absent keys
            // are appended.
            loader.convertToHeadMap(ServerTimeManager.getInstance().calibrationTime).forEach { (key, value) ->
                if (request.url.queryParameter(key) == null) addQueryParameter(key, value)
            }
        }.build()
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
