package com.xd.intl.payment.utils

import android.content.Context
import com.alipay.sdk.app.EnvUtils

object AlipayApiHelper {
    private const val ALIPAY_PACKAGE = "com.eg.android.AlipayGphone"

    @JvmStatic
    fun isAlipayInstalledNative(context: Context?): Boolean =
        context != null && runCatching { context.packageManager.getPackageInfo(ALIPAY_PACKAGE, 0) }.isSuccess

    /** [sandbox] points the Alipay SDK at Alipay's sandbox, else at the live service. */
    @JvmStatic
    fun setEnv(sandbox: Boolean) {
        EnvUtils.setEnv(if (sandbox) EnvUtils.EnvEnum.SANDBOX else EnvUtils.EnvEnum.ONLINE)
    }
}
