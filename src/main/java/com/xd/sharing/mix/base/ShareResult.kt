package com.xd.sharing.mix.base

/**
 * 分享结果
 */
sealed class ShareResult {
    class Success : ShareResult() {
        override fun toString() = "Success"
    }

    object Cancel : ShareResult() {
        override fun toString() = "Cancel"
    }

    /**
     * code: -1 param or config error, -3 app not installed, -4 platform SDK failure.
     */
    data class Failed(val code: Int, val desc: String) : ShareResult()
}
