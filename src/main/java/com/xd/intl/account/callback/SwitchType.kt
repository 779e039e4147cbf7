package com.xd.intl.account.callback

/** The sign-in method the player switched to from the one-key page. */
sealed class SwitchType {
    class Switch2Phone : SwitchType()

    class Switch2Email : SwitchType()
}
