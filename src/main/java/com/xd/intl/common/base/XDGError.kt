package com.xd.intl.common.base

/**
 * SDK error. Errors from the backend also carry its debug message and its data map (for example
 * a dialog `title` and `content`).
 */
class XDGError @JvmOverloads constructor(
    val code: Int,
    message: String?,
    val detailDebugMsg: String? = null,
    val errorDataMap: Map<String, Any?>? = null
) : Exception(message)
