/*
 * Maps the SDK's integer language ids to locale strings and Locale objects. Each id is an index
 * into one array.
 */
package com.xd.intl.common.base

import java.util.Locale

/**
 * The SDK's language ids (XDGSDK.setLanguage) and their locales.
 */
object Lang {
    const val ZH_CN = 0
    const val ZH_TW = 1
    const val EN = 2
    const val TH = 3
    const val ID = 4
    const val KR = 5
    const val JP = 6
    const val DE = 7
    const val FR = 8
    const val PT = 9
    const val ES = 10
    const val TR = 11
    const val RU = 12
    const val VI = 13

    /**
     * Ordered by the constants above; a new language needs a constant and an entry at that same
     * index.
     */
    private val locales = arrayOf(
        "zh_CN", "zh_TW", "en", "th", "id", "ko", "ja", "de", "fr", "pt", "es", "tr", "ru", "vi"
    )

    /** An unknown id falls back to English. */
    fun langToSimpleLocal(lang: Int): String = locales.getOrElse(lang) { locales[EN] }

    fun toLocale(lang: Int): Locale {
        // ZH_TW gives "zh_TW", which becomes language zh and country TW. EN gives "en" with no
        // country. Ids such as -1 or 14 fall back to English.
        val parts = langToSimpleLocal(lang).split("_")
        return if (parts.size > 1) Locale(parts[0], parts[1]) else Locale(parts[0])
    }
}
