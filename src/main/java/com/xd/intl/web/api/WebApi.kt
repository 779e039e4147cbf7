package com.xd.intl.web.api

import com.google.gson.JsonObject
import io.reactivex.Single
import okhttp3.RequestBody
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

    @POST
    fun post(@Url url: String, @HeaderMap headers: Map<String, String>, @Body body: RequestBody?): Single<JsonObject>
}
