package com.xd.intl.common.utils

/**
 * Passes the privacy consent to Tencent's QQ SDK when a module ships it.
 */
object TencentApiUtils {
    @JvmStatic
    fun setIsPermissionGranted(granted: Boolean) {
        runCatching {
            Class.forName("com.tencent.tauth.Tencent")
                .getMethod("setIsPermissionGranted", Boolean::class.javaPrimitiveType)
                .invoke(null, granted)
        }.onFailure { TDSLogger.d("Tencent SDK not present: ${it.message}") }
    }
}
