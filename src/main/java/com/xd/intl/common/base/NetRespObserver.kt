package com.xd.intl.common.base

import com.google.gson.JsonParser
import com.xd.intl.common.callback.OnNetReqResultListener
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import retrofit2.HttpException

/**
 * Hands a network result to the listener: the value on success, the HTTP code and an [XDGError]
 * on failure.
 */
class NetRespObserver<T : Any>(private val listener: OnNetReqResultListener<T>) : Observer<T> {
    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: T) {
        listener.onSuccess(t)
    }

    override fun onError(e: Throwable) {
        val error = toXDGError(e)
        listener.onFailure(if (e is HttpException) e.code() else error.code, error)
    }

    override fun onComplete() {
    }

    companion object {
        const val NETWORK_ERROR = -1

        /**
         * An HTTP error whose body is the backend's `{code, msg, detail, data}` becomes that error;
         * any other failure becomes [NETWORK_ERROR] with its message.
         */
        @JvmStatic
        fun toXDGError(e: Throwable): XDGError {
            if (e is XDGError) return e
            if (e is HttpException) {
                val body = runCatching { e.response()?.errorBody()?.string() }.getOrNull()
                val json = runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull()
                if (json != null) {
                    val data = json.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
                        ?.entrySet()?.associate { (k, v) -> k to (if (v.isJsonPrimitive) v.asString else v.toString()) }
                    return XDGError(
                        json.get("code")?.asInt ?: e.code(),
                        json.get("msg")?.asString ?: e.message(),
                        json.get("detail")?.asString,
                        data
                    )
                }
                return XDGError(e.code(), e.message())
            }
            return XDGError(NETWORK_ERROR, e.message ?: e.javaClass.simpleName)
        }
    }
}
