/*
 * Adapts the XHS share SDK's result callbacks to the internal share callback, and each callback
 * method ends by calling release on the owning XhsShareImpl. A success reports
 * ShareResult.Success. An onError2 call becomes either Cancel or Failed with code -4.
 */
package com.xd.sharing.mix.impl.xhs

import com.xd.intl.common.utils.TDSLogger
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xingin.xhssharesdk.callback.XhsShareCallback

class DoShareCallback(private val callback: InternalCallback, private val impl: XhsShareImpl) :
    XhsShareCallback {
    override fun onSuccess(sessionId: String?) {
        TDSLogger.i("Share XHS sessionId:$sessionId success")
        callback.onShareResult(ShareResult.Success())
        impl.release()
    }

    @Deprecated("Deprecated in Java")
    override fun onError(
        sessionId: String, errorCode: Int, errorMessage: String, exception: Throwable?
    ) {
        // The deprecated callback only releases the share implementation and sends no result to
        // the internal callback, so results are delivered from onSuccess and onError2.
        impl.release()
    }

    override fun onError2(
        sessionId: String,
        newErrorCode: Int,
        oldErrorCode: Int,
        errorMsg: String,
        throwable: Throwable?
    ) {
        TDSLogger.e(
            "Share XHS onError2 sessionId:$sessionId, newErrorCode:$newErrorCode, oldErrorCode:$oldErrorCode, errorMsg:$errorMsg, throwable:$throwable"
        )
        // This one newErrorCode is treated as a user cancel. Any other code, e.g. 5, becomes
        // Failed with code -4 and a description that holds the SDK code and message.
        if (newErrorCode == -20400003) {
            callback.onShareResult(ShareResult.Cancel)
        } else {
            callback.onShareResult(
                ShareResult.Failed(
                    code = -4,
                    desc = "XHS share failed, code: $newErrorCode, msg: $errorMsg"
                )
            )
        }
        impl.release()
    }
}
