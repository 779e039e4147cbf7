/*
 * Handles the "trackEvent" bridge call. It reads an event name and an optional eventsMap object
 * from the JSON payload, copies the map's top-level entries into a HashMap, and reports them
 * through XDGSDK.trackEvent. No callback is sent.
 */
package com.xd.intl.web.function

import com.xd.intl.common.XDGSDK
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

class TrackWebFunction : IWebFunction {
    override fun getName(): String = "trackEvent"

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        TDSLogger.i("Web bridge callFunction name $name \n with data: $data ")
        runCatching { JSONObject(data) }.onSuccess {
            val trackEvent = it.optString("trackEvent")
            if (trackEvent.isEmpty()) {
                TDSLogger.w("trackEvent eventName is empty")
                // onSuccess is inline, so this bare return exits handler itself and nothing is
                // tracked for an empty name.
                return
            }
            val eventsMapJSONObject = it.optJSONObject("eventsMap")
            val eventsMap = hashMapOf<String, Any>()
            eventsMapJSONObject?.keys()?.let { keys ->
                while (keys.hasNext()) {
                    val key = keys.next()
                    // Values are copied as JSONObject stores them, so nested objects and arrays
                    // stay JSONObject or JSONArray instances and JSON null stays JSONObject.NULL.
                    eventsMap[key] = eventsMapJSONObject[key]
                }
            }
            XDGSDK.trackEvent(trackEvent, eventsMap)
        }
    }
}
