package com.xd.intl.common.callback

import com.xd.intl.common.base.XDGError

interface Callback<T> {
    fun onCallback(t: T?, error: XDGError?)
}

/** Called when the player leaves the game from the SDK, e.g. by declining the agreement. */
interface IExitCallback {
    fun onExit()
}

interface OnNetReqResultListener<T> {
    fun onSuccess(t: T)

    fun onFailure(httpErrCode: Int, xdgError: XDGError)
}

/**
 * Actions of an SDK web page: [ACTION_CLOSED] when it closes, [ACTION_GAME_MESSAGE] with the
 * page's message for the game.
 */
interface WebActionCallback {
    fun onAction(action: Int, data: Any?)

    companion object {
        const val ACTION_CLOSED = 0
        const val ACTION_GAME_MESSAGE = 1
    }
}

interface XDGCaptchaResultCallback {
    fun onResult(token: String, error: XDGError?)
}

interface XDGInitCallback {
    fun initCallback(success: Boolean, message: String)
}

interface XDGUserStatusChangeCallback {
    fun userStatusChange(userStatus: Int, message: String)
}
