/*
 * Connects a bridge web view to native handlers in both directions. The constructor exposes a
 * JavaScript interface that shares the callback map, then registers the default handlers by name
 * in handlerCallbackMap. Requests from callHandler wait in messageQueue until
 * stickyWebEventHandler sees an activity, while replies from sendResponse skip the queue. Every
 * outgoing message is JSON-encoded, Base64-wrapped and evaluated on the main thread.
 */
package com.xd.intl.web.bridge

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64

import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.web.bean.JSRequest
import com.xd.intl.web.bean.JSResponse
import com.xd.intl.web.function.WebFunctionHolder

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

class WebBridgeController(private val webView: IBridgeWebView) {

    companion object {
        const val TAG = "WebBridgeController"
    }

    /**
     * bridgeCallbackMap saves the callbacks of native-side calls, keyed by callback id
     */
    private val bridgeCallbackMap: MutableMap<String, WebBridgeCallback> = mutableMapOf()

    /**
     * the handler map that is used to handle H5 to Java messages, keyed by handler name.
     */
    val handlerCallbackMap: MutableMap<String, IWebFunction> = mutableMapOf()

    /**
     * messageQueue hold all messages when the current processing activity has not prepared
     */
    private var messageQueue: MutableList<Any?>? = mutableListOf()

    private var mUniqueId = 0

    /**
     * Properties declared above this block are initialized before it runs, so the interface
     * receives a non-null bridgeCallbackMap; moving the block above them would break that.
     */
    init {
        this.addJavascriptInterface()
        this.registerDefaultHandler()
    }

    private fun addJavascriptInterface() {
        webView.addJavascript(
            WebBridgeJavascriptImpl(webView, this, bridgeCallbackMap),
            "xd_jsbridge"
        )
    }

    private fun registerDefaultHandler() {
        WebFunctionHolder.getDefaultHandler().forEach {
            registerHandler(it)
        }
    }

    fun registerHandler(handler: IWebFunction) {
        // A later handler with the same name replaces the earlier one, defaults included.
        handlerCallbackMap[handler.name] = handler
    }

    private fun dispatchMessage(message: Any?) {
        val messageJson = GsonUtils.obj2Json(message)
        TDSLogger.i("WebBridge dispatch message: \n$messageJson")
        // NO_WRAP keeps the Base64 text on one line, and its alphabet has no quotes, so it fits
        // inside the single-quoted JavaScript argument below.
        val messageBase64 = runCatching {
            Base64.encodeToString(messageJson.toByteArray(), Base64.NO_WRAP)
        }.onFailure {
            TDSLogger.e("WebBridge dispatch message error: ${it.message}")
        }
        if (messageBase64.isSuccess) {
            val javascriptCommand =
                String.format(
                    "javascript:WebViewJavascriptBridge._handleMessageFromNative('%s');",
                    messageBase64.getOrNull()
                )
            // WebView evaluation has to run on the main thread, so calls from other threads are
            // posted there.
            if (Thread.currentThread() == Looper.getMainLooper().thread) {
                webView.evaluate(javascriptCommand, null)
            } else {
                Handler(Looper.getMainLooper()).post { webView.evaluate(javascriptCommand, null) }
            }
        }
    }

    private fun assetFile2Str(c: Context, urlStr: String): String? {
        var inputStream: InputStream? = null
        try {
            inputStream = c.assets.open(urlStr)
            val bufferedReader = BufferedReader(InputStreamReader(inputStream))
            var line: String?
            val sb = StringBuilder()
            do {
                line = bufferedReader.readLine()
                if (line != null && !line.matches("^\\s*//.*".toRegex())) {
                    sb.append(line)
                }
            } while (line != null)
            bufferedReader.close()
            return sb.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            inputStream?.close()
        }
        return null
    }

    /**
     * Flushes queued requests in their original order once an activity exists, then drops the
     * queue so later requests dispatch at once; without an activity the queue is kept and the call
     * can be repeated.
     */
    fun stickyWebEventHandler() {
        if (webView.providerActivity() != null) {
            messageQueue?.forEach {
                dispatchMessage(it)
            }
            messageQueue = null
        }
    }

    fun sendResponse(data: Any?, callbackId: String) {
        // An empty id means the page asked for no reply, so nothing is sent.
        if (TextUtils.isEmpty(callbackId)) {
            return
        }
        val response = JSResponse(callbackId, data)
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            dispatchMessage(response)
        } else {
            Handler(Looper.getMainLooper()).post {
                dispatchMessage(response)
            }
        }
    }

    fun callHandler(handlerName: String, data: Any?, callback: ((String) -> Unit)?) {
        var callbackStr = ""
        callback?.let {
            // Example: the third callback, on a thread whose clock reads 1520 ms, gets
            // JAVA_CB_3_1520; without a callback the id stays empty.
            callbackStr =
                String.format("JAVA_CB_%s", "${++mUniqueId}_${SystemClock.currentThreadTimeMillis()}")
            bridgeCallbackMap[callbackStr] = object : WebBridgeCallback {
                override fun onResult(result: String) {
                    it.invoke(result)
                }
            }
        }
        // With an empty handler name the callback stays registered but no request is sent.
        if (!TextUtils.isEmpty(handlerName)) {
            queueMessage(JSRequest(callbackStr, data, handlerName))
        }
    }

    private fun queueMessage(message: Any?) {
        // add returns true, so run only executes after the queue has been set to null.
        messageQueue?.add(message) ?: run { dispatchMessage(message) }
    }

    fun release() {
        // With the handlers cleared, defaults included, later page calls get a not-found reply;
        // messageQueue is left as is.
        bridgeCallbackMap.clear()
        handlerCallbackMap.clear()
    }
}
