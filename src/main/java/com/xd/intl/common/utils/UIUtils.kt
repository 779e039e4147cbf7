/*
 * Converts density-independent pixels to pixels: 10dp at density 3.0 gives 30px.
 */
package com.xd.intl.common.utils

import android.content.Context

object UIUtils {
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density
}
