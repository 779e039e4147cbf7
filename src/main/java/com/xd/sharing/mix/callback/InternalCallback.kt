package com.xd.sharing.mix.callback

import com.xd.sharing.mix.base.ShareResult

/**
 * Receives the result of one share.
 */
interface InternalCallback {
    fun onShareResult(result: ShareResult)
}
