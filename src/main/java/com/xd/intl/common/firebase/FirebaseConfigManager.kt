/*
 * Keeps per-user push switches as booleans in the "xd_push_config" preference file. Each key is
 * the user id plus a suffix. Every read defaults to true, so a user who never toggled a switch
 * gets that message. The single instance is created lazily on first getInstance.
 */
package com.xd.intl.common.firebase

import com.xd.intl.common.utils.SP

/**
 * The push switches of each user, kept on the device. All are on until the user turns them off.
 */
class FirebaseConfigManager private constructor() {
    private fun sp() = SP.getSP("xd_push_config")

    /**
     * For user id "42", this switch is stored under "42_push"; the day and night switches use
     * "42_push_day" and "42_push_night".
     */
    fun enableFirebaseMessage(userId: String, enable: Boolean) = sp().putBoolean("${userId}_push", enable)

    fun isFirebaseMessageEnabled(userId: String): Boolean = sp().getBoolean("${userId}_push", true)

    fun enableFirebaseKrDayMessage(userId: String, enable: Boolean) = sp().putBoolean("${userId}_push_day", enable)

    fun isFirebaseKrDayMessageEnabled(userId: String): Boolean = sp().getBoolean("${userId}_push_day", true)

    fun enableFirebaseKrNightMessage(userId: String, enable: Boolean) = sp().putBoolean("${userId}_push_night", enable)

    fun isFirebaseKrNightMessageEnabled(userId: String): Boolean = sp().getBoolean("${userId}_push_night", true)

    companion object {
        private val INSTANCE by lazy { FirebaseConfigManager() }

        @JvmStatic
        fun getInstance(): FirebaseConfigManager = INSTANCE
    }
}
