package com.xd.intl.common.utils

import android.content.Context
import java.util.UUID

/**
 * A device id for the SDK, made once per client id and kept.
 */
object GUIDHelper {
    private const val SP_NAME = "xd_guid"

    @JvmStatic
    var guid: String = ""
        private set

    @JvmStatic
    fun init(context: Context, clientId: String?) {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        val key = "guid_${clientId.orEmpty()}"
        guid = sp.getString(key, null) ?: UUID.randomUUID().toString().also { sp.edit().putString(key, it).apply() }
    }
}
