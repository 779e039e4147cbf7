package com.xd.intl.common.utils

import java.util.concurrent.ConcurrentHashMap

/**
 * In-process messages by name, not Android broadcasts: each name has one manager and each manager
 * one receiver, which a later registration replaces. A message sent while no receiver is
 * registered is dropped. Delivery happens on the sender's thread.
 */
class SimpleLocalBroadcastManager private constructor() {
    private var receiver: ((action: Int, extras: Map<String, Any?>?) -> Unit)? = null

    fun registerReceiver(receiver: (action: Int, extras: Map<String, Any?>?) -> Unit) {
        this.receiver = receiver
    }

    fun unRegisterReceiver() {
        receiver = null
    }

    fun sendBroadcast(action: Int, extras: Map<String, Any?>?) {
        receiver?.invoke(action, extras)
    }

    companion object {
        private val managers = ConcurrentHashMap<String, SimpleLocalBroadcastManager>()

        /** The manager of [name], created on first use. */
        @JvmStatic
        fun getBroadCastManager(name: String): SimpleLocalBroadcastManager =
            managers.getOrPut(name) { SimpleLocalBroadcastManager() }

        @JvmStatic
        fun removeBroadCastManager(name: String) {
            managers.remove(name)
        }
    }
}
