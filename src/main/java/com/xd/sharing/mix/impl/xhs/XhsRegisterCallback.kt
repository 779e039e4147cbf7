/*
 * Receives the XHS share SDK's registration outcome and only logs it: a success is logged at debug
 * level when debug logging is enabled, and a failure is always logged at error level with its
 * code, message and exception.
 */
package com.xd.sharing.mix.impl.xhs

import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.TDSLogger
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback

internal class XhsRegisterCallback : XhsShareRegisterCallback {
    override fun onSuccess() {
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("Share XHS register success")
        }
    }

    override fun onError(errorCode: Int, errorMessage: String?, exception: Exception?) {
        TDSLogger.e("Share XHS register failed, code: $errorCode, msg: $errorMessage, exception: $exception")
    }
}
