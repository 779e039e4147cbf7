/*
 * Hides a view and frees the layout space it took.
 */
package com.xd.intl.common.base

import android.view.View

fun View.gone() {
    visibility = View.GONE
}
