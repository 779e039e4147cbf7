package com.xd.intl.common.utils

import android.content.Context
import android.content.res.Configuration
import com.xd.intl.common.base.Lang

/**
 * The SDK's language, its strings and screen sizes.
 */
object Res {
    @JvmStatic
    var lang: Int = Lang.ZH_CN
        private set

    @JvmStatic
    fun init(lang: Int) {
        this.lang = lang
    }

    /** The string resource [name] in the SDK's language; null when there is none. */
    @JvmStatic
    fun getStringValue(context: Context?, name: String): String? {
        context ?: return null
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        if (id == 0) return null
        val configuration = Configuration(context.resources.configuration).apply { setLocale(Lang.toLocale(lang)) }
        return context.createConfigurationContext(configuration).resources.getString(id)
    }

    /** [dp] in whole pixels; 0 without a context. */
    @JvmStatic
    fun dp2px(context: Context?, dp: Float): Int = context?.let { (UIUtils.dp2px(it, dp) + 0.5f).toInt() } ?: 0

    @JvmStatic
    fun getScreenHeight(context: Context?): Int = context?.resources?.displayMetrics?.heightPixels ?: 0

    @JvmStatic
    fun getScreenWidth(context: Context?): Int = context?.resources?.displayMetrics?.widthPixels ?: 0
}
