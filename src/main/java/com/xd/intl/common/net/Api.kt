/*
 * Builds the SDK's HTTP stack. One lazily built OkHttpClient carries the logging, host, timeout,
 * common-parameter and server-time interceptors. A cached Retrofit sits on that client and is tied
 * to the current backend base url. The service getters create proxies from getRetrofit on every
 * call, so a changed serverUrl applies to the next service obtained. IpApiService fetches the
 * player's region and CommonApiService uploads the configuration.
 */
package com.xd.intl.common.net

import com.google.gson.JsonObject
import com.xd.intl.common.bean.XDGRegionInfo
import com.xd.intl.common.entities.UploadConfigWrapper
import com.xd.intl.common.net.interceptors.ChangeHostInterceptor
import com.xd.intl.common.net.interceptors.CommonQueriesRewriteInterceptor
import com.xd.intl.common.net.interceptors.DynamicTimeoutInterceptor
import com.xd.intl.common.net.interceptors.HttpEventListener
import com.xd.intl.common.net.interceptors.HttpLoggingInterceptor
import com.xd.intl.common.net.interceptors.ServerTimeInterceptor
import com.xd.intl.common.utils.EnvHelper
import io.reactivex.Observable
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface IpApiService {
    @GET("ip/region")
    fun getAreaInformation(): Observable<XDGRegionInfo>
}

interface CommonApiService {
    @POST("config/upload")
    fun uploadConfig(@Body body: UploadConfigWrapper): Observable<JsonObject>
}

/**
 * Retrofit services on the SDK's backend.
 */
class Api private constructor() {
    private var retrofit: Retrofit? = null

    /** The client every SDK request goes through. */
    val okHttpClient: OkHttpClient by lazy {
        // Logging is added first and so is outermost: it logs the request before the host, timeout
        // and query interceptors change it. Body logging is on only when EnvHelper reports
        // debuggable logs.
        OkHttpClient.Builder()
            .addInterceptor(
                HttpLoggingInterceptor().setLevel(
                    if (EnvHelper.isLogDebuggable()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
                )
            )
            .addInterceptor(ChangeHostInterceptor())
            .addInterceptor(DynamicTimeoutInterceptor())
            .addInterceptor(CommonQueriesRewriteInterceptor())
            .addInterceptor(ServerTimeInterceptor())
            .eventListenerFactory(HttpEventListener.FACTORY)
            .build()
    }

    /** Built for the base url of the current configuration. */
    @Synchronized
    fun getRetrofit(): Retrofit {
        // Synchronized so concurrent callers share one cache. The cached Retrofit is reused only
        // while its base url string equals the current one; otherwise a new one is built and
        // cached. HostManager appends the trailing slash that Retrofit requires of a base url.
        val baseUrl = HostManager.getInstance().xDBaseUrl
        return retrofit?.takeIf { it.baseUrl().toString() == baseUrl } ?: Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .also { retrofit = it }
    }

    /**
     * Each call creates a new proxy from the Retrofit for the current base url.
     */
    fun getIpApiService(): IpApiService = getRetrofit().create(IpApiService::class.java)

    fun getCommonApiService(): CommonApiService = getRetrofit().create(CommonApiService::class.java)

    companion object {
        private val INSTANCE by lazy { Api() }

        @JvmStatic
        fun getInstance(): Api = INSTANCE
    }
}
