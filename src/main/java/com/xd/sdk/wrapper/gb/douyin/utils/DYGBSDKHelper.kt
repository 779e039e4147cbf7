/*
 * Wraps GBCommonSDK behind an init guard. onCreate hands over the application context, and init
 * starts initialization and reports success or failure through the callback. The other calls go
 * through only after a success. The flag is set only in the success callback, so a call made
 * before it fires, or after a failed init, logs a warning and returns false or does nothing. The
 * data-link calls also return false when the service lookup yields null.
 */
package com.xd.sdk.wrapper.gb.douyin.utils

import android.app.Activity
import android.content.Context
import android.util.Log

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback
import com.bytedance.ttgame.tob.common.host.api.config.InitConfig
import com.bytedance.ttgame.tob.optional.datalink.api.IDataLinkService
import com.xd.sdk.wrapper.gb.douyin.IInitResultCallback

object DYGBSDKHelper {
    /**
     * Nothing here resets it to false once a success has been reported.
     */
    private var isInit = false

    fun onCreate(applicationContext: Context) {
        GBCommonSDK.onCreate(applicationContext)
    }

    fun init(activity: Activity, channel: String?, callback: IInitResultCallback?) {
        // A null or empty channel passes a null config instead of building one.
        val initConfig = if (channel.isNullOrEmpty()) null else InitConfig.Builder().packageChannel(channel).build()
        GBCommonSDK.init(activity, object : InitCallback {
            override fun onSuccess() {
                isInit = true
                // The callback receives a Kotlin Result typed as Any?, so the receiver has to cast
                // it back.
                callback?.onResult(Result.success(true))
            }

            override fun onFailed(code: Int, msg: String?) {
                // For example, code -1 with msg "x" gives the message "init failed: code:-1,
                // msg:x".
                callback?.onResult(Result.failure<Boolean>(IllegalStateException("init failed: code:$code, msg:$msg")))
            }
        }, initConfig)
    }

    fun setGameActivity(activity: Activity) {
        if (!checkInit()) return
        GBCommonSDK.setGameActivity(activity)
    }

    fun onGameActive(): Boolean {
        return if (checkInit()) {
            GBCommonSDK.getService(IDataLinkService::class.java)?.onGameActive() ?: false
        } else {
            false
        }
    }

    fun onRegister(xdId: String): Boolean {
        return if (checkInit()) {
            GBCommonSDK.getService(IDataLinkService::class.java)?.onAccountRegister(xdId) ?: false
        } else {
            false
        }
    }

    fun onLogin(xdId: String): Boolean {
        return if (checkInit()) {
            // The fixed 0L is passed as the second argument on every login.
            GBCommonSDK.getService(IDataLinkService::class.java)?.onAccountLogin(xdId, 0L) ?: false
        } else {
            false
        }
    }

    private fun checkInit(): Boolean {
        if (!isInit) {
            Log.w("GBWrapper", "SDK has not been initialized!")
            return false
        }
        return true
    }
}
