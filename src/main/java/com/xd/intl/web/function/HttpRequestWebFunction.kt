/*
 * Performs a GET or POST for the web page and returns the JSON reply. handler reads requestType,
 * url, headers, params and extra.showLoading from the payload. buildWebNetworkRequest turns them
 * into a Retrofit Single on a client from buildOkHttpClient, and the observer maps success or
 * error to a bridge response. A loading indicator is shown on subscribe only when requested, and
 * it is dismissed in doFinally whatever the outcome. Unsupported request types fail before any
 * network work.
 */
package com.xd.intl.web.function

import com.google.gson.JsonObject
import com.xd.intl.common.XDGSDK
import com.xd.intl.common.net.HostManager
import com.xd.intl.common.net.interceptors.ChangeHostInterceptor
import com.xd.intl.common.net.interceptors.CommonQueriesRewriteInterceptor
import com.xd.intl.common.net.interceptors.DynamicTimeoutInterceptor
import com.xd.intl.common.net.interceptors.HttpEventListener
import com.xd.intl.common.net.interceptors.HttpLoggingInterceptor
import com.xd.intl.common.net.interceptors.ServerTimeInterceptor
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.common.widget.TDSToastManager
import com.xd.intl.web.api.WebApi
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

internal class HttpRequestWebFunction : IWebFunction {

    override fun getName(): String {
        return "httpRequest"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        TDSLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        if (!XDGSDK.isInitialized()) {
            callbackFunction.callback(WebBridgeResponse.Failed(null, "sdk not initialized"))
            return
        }
        kotlin.runCatching {
            JSONObject(data)
        }.onSuccess {
            val requestType = it.optString("requestType")
            val url = it.optString("url")
            val headers = it.optJSONObject("headers")
            val params = it.optJSONObject("params")
            val extra = it.optJSONObject("extra")
            // This is null when "extra" is absent and false when it lacks "showLoading"; only an
            // explicit true shows the loader.
            val showLoading = extra?.optBoolean("showLoading")
            val webRequest = buildWebNetworkRequest(
                url = url,
                requestType = requestType,
                headers = headers,
                params = params
            )
            // For example, requestType "put" or an empty string yields null, and the page gets
            // "requestType: put not supported".
            if (webRequest == null) {
                callbackFunction.callback(
                    WebBridgeResponse.Failed(null, "requestType: $requestType not supported")
                )
                return
            }
            // Because the call adapter subscribes on Schedulers.io(), onSuccess and onError below
            // arrive on an IO thread, while doOnSubscribe runs on the thread that called handler.
            webRequest
                .doOnSubscribe {
                    if (showLoading == true) {
                        TDSToastManager.instance().showLoading(webView.providerActivity())
                    }
                }
                .doFinally {
                    // Runs after success, error or disposal, whether or not showLoading opened the
                    // indicator.
                    TDSToastManager.instance().dismiss()
                }
                .subscribe(object : SingleObserver<JsonObject> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onSuccess(t: JsonObject) {
                        callbackFunction.callback(WebBridgeResponse.Success(t))
                    }

                    override fun onError(e: Throwable) {
                        callbackFunction.callback(
                            WebBridgeResponse.Failed(null, e.message ?: "http request failed")
                        )
                    }
                })
        }.onFailure {
            callbackFunction.callback(
                WebBridgeResponse.Failed(null, it.message ?: "http request failed")
            )
        }
    }

    /**
     * Creates a new Retrofit instance, with Gson conversion, on the xD base URL and a new OkHttp
     * client on every call. It returns null for any requestType other than "get" or "post",
     * compared case-insensitively.
     */
    private fun buildWebNetworkRequest(
        url: String, requestType: String, headers: JSONObject?, params: JSONObject?
    ): Single<JsonObject>? {
        return Retrofit.Builder()
            .baseUrl(HostManager.getInstance().xDBaseUrl)
            .client(buildOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()
            .create(WebApi::class.java)
            .run {
                when (requestType.lowercase()) {
                    "get" -> {
                        // A null headers object gives an empty map, and so does a null result from
                        // json2Obj; otherwise the header JSON is converted into a map.
                        val headersMap = if (headers?.toString()
                                .isNullOrEmpty()
                        ) emptyMap<String, String>() else GsonUtils.json2Obj(
                            headers.toString(), MutableMap::class.java
                        ) ?: emptyMap<String, String>()
                        // The params follow the same rule as the headers and are handed to get as
                        // its parameter map.
                        val paramsMap = if (params?.toString()
                                .isNullOrEmpty()
                        ) emptyMap<String, Any>() else GsonUtils.json2Obj(
                            params.toString(), MutableMap::class.java
                        ) ?: emptyMap<String, Any>()
                        // The casts are unchecked, so the converted map's value types are not
                        // verified here.
                        this.get(url, headersMap as Map<String, String>, paramsMap as Map<String, Any>)
                    }

                    "post" -> {
                        val headersMap = if (headers?.toString()
                                .isNullOrEmpty()
                        ) emptyMap<String, String>() else GsonUtils.json2Obj(
                            headers.toString(), MutableMap::class.java
                        ) ?: emptyMap<String, String>()
                        // For POST, params become a JSON request body; when params is absent, the
                        // body is null and post receives null.
                        val requestBody = params?.let { requestJson ->
                            GsonUtils.obj2Json(requestJson).toRequestBody("application/json".toMediaTypeOrNull())
                        }
                        this.post(url, headersMap as Map<String, String>, requestBody)
                    }

                    else -> {
                        null
                    }
                }
            }
    }

    /**
     * Request and response bodies are logged only when EnvHelper.isLogDebuggable() is true; OkHttp
     * runs these application interceptors in the order they are added.
     */
    private fun buildOkHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .addInterceptor(
                HttpLoggingInterceptor().setLevel(
                    if (EnvHelper.isLogDebuggable()) {
                        HttpLoggingInterceptor.Level.BODY
                    } else {
                        HttpLoggingInterceptor.Level.NONE
                    }
                )
            )
            .addInterceptor(ChangeHostInterceptor())
            .addInterceptor(DynamicTimeoutInterceptor())
            .addInterceptor(CommonQueriesRewriteInterceptor())
            .addInterceptor(ServerTimeInterceptor())
            .eventListenerFactory(HttpEventListener.FACTORY).build()
    }
}
