/*
 * Reports whether the WeChat app is installed: false for a null context or when the package lookup
 * throws.
 */
package com.xd.intl.common.utils

import android.content.Context

object WeChatUtils {
    private const val WECHAT_PACKAGE = "com.tencent.mm"

    @JvmStatic
    fun isWeChatAppInstalled(context: Context?): Boolean =
        context != null && runCatching { context.packageManager.getPackageInfo(WECHAT_PACKAGE, 0) }.isSuccess
}
