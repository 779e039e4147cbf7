/*
 * Appends each map entry as an encoded query parameter and keeps any parameters already on the
 * URI.
 */
package com.xd.intl.common.utils

import android.net.Uri

object HttpUtils {
    @JvmStatic
    fun buildUri(uri: Uri, params: Map<String, String>): Uri =
        uri.buildUpon().apply { params.forEach { (k, v) -> appendQueryParameter(k, v) } }.build()
}
