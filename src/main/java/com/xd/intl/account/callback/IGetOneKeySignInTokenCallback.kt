package com.xd.intl.account.callback

/**
 * Answers of the one-key phone sign-in: the token (with the permissions the player left ticked) or
 * error extras, a switch to another sign-in method, or a cancel.
 */
interface IGetOneKeySignInTokenCallback {
    /** [token] is null on failure; [extras] then holds the error as JSON, or a plain message. */
    fun onTokenResult(token: String?, extras: String?, permissions: Array<String>? = null)

    fun onLoginSwitch(type: SwitchType)

    fun onLoginCancel()
}
