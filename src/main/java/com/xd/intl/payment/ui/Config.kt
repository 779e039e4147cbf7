package com.xd.intl.payment.ui

/** Dialog sizes in dp. */
object Config {
    const val DIALOG_CN_NATIVE_PAY_LANDSCAPE_WID = 420f
    const val DIALOG_CN_NATIVE_PAY_LANDSCAPE_HEI = 300f
    const val DIALOG_CN_NATIVE_PAY_PORTRAIT_WID = 340f
    const val DIALOG_CN_NATIVE_PAY_PORTRAIT_HEI = 380f
    /** The least room kept between the dialog and the screen's edges. */
    const val DIALOG_SPACE_SIZE_4_SCREEN = 40f
}
