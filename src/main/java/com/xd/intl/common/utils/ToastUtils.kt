/*
 * Shows a message as a short Android toast on the given context.
 */
package com.xd.intl.common.utils

import android.content.Context
import android.widget.Toast

object ToastUtils {
    @JvmStatic
    fun showShort(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
