/*
 * Opens the app's private SharedPreferences by name and wraps them with string and boolean getters
 * and setters. Each write goes through apply, so it is saved in the background and the call
 * returns at once.
 */
package com.xd.intl.common.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Named SharedPreferences of the SDK.
 */
object SP {
    @JvmStatic
    fun getSP(name: String): SPWrapper =
        SPWrapper(LifeUtil.getApp().getSharedPreferences(name, Context.MODE_PRIVATE))
}

class SPWrapper(val prefs: SharedPreferences) {
    fun getString(key: String, def: String?): String? = prefs.getString(key, def)

    /**
     * A null value removes the key, as SharedPreferences.Editor.putString does.
     */
    fun putString(key: String, value: String?) {
        prefs.edit().putString(key, value).apply()
    }

    fun getBoolean(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)

    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }
}
