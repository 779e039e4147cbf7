package com.xd.intl.common.entities

/**
 * Third-party sign-in types that web pages may ask for by name.
 */
enum class LoginEntryType {
    TapTap, Google, Facebook, Apple, Line, Twitter, QQ, WeChat, Phone, Email;

    companion object {
        @JvmStatic
        fun getLoginEntryTypeByName(name: String): LoginEntryType? =
            values().firstOrNull { it.name.equals(name, ignoreCase = true) }
    }
}
