package com.xd.intl.common.utils

object StringUtils {
    /** The number [value] holds; 0 when it is null or not a number. */
    @JvmStatic
    fun toDouble(value: String?): Double = value?.trim()?.toDoubleOrNull() ?: 0.0
}
