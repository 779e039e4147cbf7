/*
 * Handles the "openPage" bridge call, which takes a url and a type from the JSON payload. The
 * "replace" type loads the url in the current web view. The "newPage" type opens a new SDK web
 * page on the host activity. The "openBrowser" type hands the url to another app through an
 * ACTION_VIEW intent. The replace and newPage paths accept only the http or https urls that
 * isWebUrl lets through, any other type is ignored, and no callback is sent.
 */
package com.xd.intl.web.function

import android.content.Intent
import android.net.Uri
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.web.WebRequest
import com.xd.intl.web.bean.WebParams
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

class OpenPageWebFunction : IWebFunction {
    override fun getName(): String = "openPage"

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        TDSLogger.i("Web bridge callFunction name $name \n with data: $data ")
        runCatching { JSONObject(data) }.onSuccess {
            val url = it.optString("url")
            val type = it.optString("type")
            // optString returns an empty string for an absent key, so a missing url or type also
            // ends up here.
            if (url.isEmpty() || type.isEmpty()) {
                TDSLogger.w("url or type is empty")
            } else {
                when (type) {
                    "replace" -> {
                        if (isWebUrl(url)) {
                            webView.loadUrl(url)
                        } else {
                            TDSLogger.w("unsupported url scheme")
                        }
                    }
                    "newPage" -> {
                        if (!isWebUrl(url)) {
                            TDSLogger.w("unsupported url scheme")
                            // return@onSuccess leaves only the lambda, so this warning is the only
                            // trace of the rejected url.
                            return@onSuccess
                        }
                        val activity = webView.providerActivity()
                        // If the web view has no host activity, no page is opened and nothing is
                        // logged.
                        activity?.let {
                            WebRequest.openWebPage(
                                WebParams.newBuilder().activity(activity).url(url).build()
                            )
                        }
                    }

                    "openBrowser" -> {
                        // startActivity throws when no app can handle the url, and runCatching
                        // turns that into the error log below.
                        runCatching {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            intent.addCategory(Intent.CATEGORY_BROWSABLE)
                            // Clearing component and selector leaves the intent to be resolved
                            // only by its action, category and data.
                            intent.component = null
                            intent.selector = null
                            webView.providerActivity()?.startActivity(intent)
                        }.onFailure {
                            TDSLogger.e("open browser failed: ${it.message}")
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only for http or https, compared ignoring case. A relative url such as "a/b"
     * has a null scheme and yields false.
     */
    private fun isWebUrl(url: String): Boolean {
        val scheme = runCatching { Uri.parse(url).scheme }.getOrNull() ?: return false
        return scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true)
    }
}
