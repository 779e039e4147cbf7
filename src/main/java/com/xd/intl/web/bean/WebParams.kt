/*
 * Holds an activity, a URL, a function name and an optional payload. They are set through a
 * Builder whose setters each return the builder, so calls chain before build().
 */
package com.xd.intl.web.bean

import android.app.Activity

class WebParams private constructor(
    val activity: Activity,
    val url: String,
    val functionName: String = "",
    val data: Any? = ""
) {

    class Builder {
        internal var activity: Activity? = null
        internal var url: String = ""
        internal var functionName: String = ""
        internal var data: Any? = ""

        fun activity(activity: Activity) = apply {
            this.activity = activity
        }

        fun url(url: String) = apply {
            this.url = url
        }

        fun functionName(functionName: String) = apply {
            this.functionName = functionName
        }

        fun data(data: Any?) = apply {
            this.data = data
        }

        /**
         * activity has no default, so build() throws a NullPointerException unless activity() was
         * called first; the other fields keep their defaults.
         */
        fun build() = WebParams(activity!!, url, functionName, data)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
