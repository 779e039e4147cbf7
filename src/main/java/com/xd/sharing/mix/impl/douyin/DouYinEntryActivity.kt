/*
 * Receives the DouYin SDK's callback intent, turns a share response into a small action code (0
 * success, -1 cancel, -2 failure) and broadcasts it on the named local channel that
 * DouYinShareImpl listens on, then closes itself without an animation. onCreate passes the intent
 * to the SDK, which calls back into onReq, onResp or onErrorIntent on this same instance.
 */
package com.xd.sharing.mix.impl.douyin

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.TDSLogger

/**
 * 抖音回调类
 */
class DouYinEntryActivity : Activity(), IApiEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The SDK reads the intent and dispatches to the IApiEventHandler methods below, with this
        // activity as the handler.
        DouYinOpenApiFactory.create(this).handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        TDSLogger.i("DouYinEntryActivity onReq: ${req?.toString()}")
    }

    override fun onResp(resp: BaseResp?) {
        TDSLogger.i("DouYinEntryActivity onResp: errorCde: ${resp?.errorCode}, errorMsg: ${resp?.errorMsg}, extras: ${resp?.extras?.toString()}")

        // type 4: share response
        if (resp?.type == 4) {
            // A type-4 response that is not a Share.Response gives null here, so no broadcast is
            // sent and finish is not called.
            val shareResp = resp as? Share.Response
            shareResp?.run {
                when (this.errorCode) {
                    // -2: user cancelled
                    -2 -> {
                        // The SDK's -2 becomes action -1, which the receiver reports as Cancel;
                        // action -2 is used only for failures.
                        sendResult(-1)
                    }
                    0 -> {
                        sendResult(0)
                    }
                    else -> {
                        // Any other code, e.g. -3, becomes action -2 and forwards the raw code,
                        // message and extras for the failure text.
                        sendResult(-2,
                            mapOf("errorCode" to shareResp.errorCode,
                                "errorMsg" to shareResp.errorMsg,
                                "extras" to shareResp.extras?.toString()))
                    }
                }
            }
        }
    }

    override fun onErrorIntent(intent: Intent?) {
        TDSLogger.e("DouYinEntryActivity onErrorIntent: ${intent?.toString()}")
        // Only errorMsg is sent, so the receiver's message shows null for errorCode and extras.
        sendResult(-2, mapOf("errorMsg" to intent?.toString()))
    }

    /**
     * The result is broadcast before finish so the listener gets it while the activity still
     * exists.
     */
    private fun sendResult(
        action: Int,
        extras: Map<String, Any?>? = null
    ) {
        SimpleLocalBroadcastManager.getBroadCastManager(DOU_YIN_SHARE_BROADCAST_NAME)
            .sendBroadcast(action, extras)
        // API 34 and above use overrideActivityTransition; older versions use the deprecated call,
        // both with no animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, 0, 0)
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
        }
        finish()
    }

    companion object {
        /**
         * The same key is used by DouYinShareImpl to register, unregister and remove this
         * broadcast manager.
         */
        const val DOU_YIN_SHARE_BROADCAST_NAME = "broadcast_dy_share"
    }
}
