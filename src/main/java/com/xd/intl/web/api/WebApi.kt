package com.xd.intl.web.api

import com.google.gson.JsonObject
import io.reactivex.Single
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * The requests a page makes through the `httpRequest` bridge function.
 */
interface WebApi {
    @GET
    fun get(
        @Url url: String,
        @HeaderMap headers: Map<String, String>,
        @QueryMap params: Map<String, @JvmSuppressWildcards Any>
    ): Single<JsonObject>

    /** Retrofit refuses a null `@Body`, so a POST without params sends an empty body. */
    fun post(url: String, headers: Map<String, String>, body: RequestBody?): Single<JsonObject> =
        postBody(url, headers, body ?: ByteArray(0).toRequestBody())

    @POST
    fun postBody(@Url url: String, @HeaderMap headers: Map<String, String>, @Body body: RequestBody): Single<JsonObject>
}
