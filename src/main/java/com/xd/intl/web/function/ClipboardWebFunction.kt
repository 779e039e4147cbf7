/*
 * Lets a web page copy plain text to, or read text from, the system clipboard of the activity the
 * bridge web view provides. The JSON payload's "type" picks the action. "paste" answers with the
 * first clip item's text or a failure. "copy" and unknown types never invoke the callback.
 * Malformed JSON is reported as a failure carrying the parser's message.
 */
package com.xd.intl.web.function

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

internal class ClipboardWebFunction : IWebFunction {

    override fun getName(): String {
        return "clipboard"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        TDSLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        kotlin.runCatching {
            JSONObject(data)
        }.onSuccess {
            val type = it.optString("type")
            val context = webView.providerActivity()
            // This is null when the web view has no activity or the service is not a
            // ClipboardManager; copy then does nothing and paste reports "clipboard is empty".
            val clipboardManager = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            // Matching is case-insensitive, so "Copy" and "COPY" both copy; a missing type becomes
            // an empty string and falls to the else branch.
            when (type.lowercase()) {
                "copy" -> {
                    val text = it.optString("text")
                    val clipData = ClipData.newPlainText("text", text)
                    clipboardManager?.setPrimaryClip(clipData)
                }

                "paste" -> {
                    clipboardManager?.primaryClip
                        ?.takeIf { clip -> clip.itemCount > 0 }
                        ?.let { clip ->
                            val text = clip.getItemAt(0).text.toString()
                            callbackFunction.callback(WebBridgeResponse.Success(mapOf("text" to text)))
                            // This non-local return leaves handler, so the empty-clipboard failure
                            // below is sent only when no clip item was found.
                            return
                        }
                    callbackFunction.callback(WebBridgeResponse.Failed(msg = "clipboard is empty"))
                }

                else -> Unit
            }
        }.onFailure {
            callbackFunction.callback(WebBridgeResponse.Failed(msg = it.message ?: "error "))
        }
    }
}
