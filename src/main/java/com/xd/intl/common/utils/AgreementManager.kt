/*
 * Holds back SDK start until the player accepts the configured agreement URL. The accepted URL is
 * stored in preferences: a stored value that matches skips the dialog, and a changed URL asks
 * again. Agreeing stores the URL and runs the continuation, while declining calls the exit
 * callback set beforehand.
 */
package com.xd.intl.common.utils

import android.app.Activity
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import com.xd.intl.common.callback.IExitCallback
import com.xd.intl.common.widget.WebViewDialogFragment
import com.xd.intl.common.widget.XDCommonDialog

/**
 * The player's consent to the agreement at the configured url. Init goes on only once it is
 * given; declining hands over to the game's exit handler.
 */
class AgreementManager private constructor() {
    private var mExitCallback: IExitCallback? = null

    fun setMExitCallback(exitCallback: IExitCallback?) {
        mExitCallback = exitCallback
    }

    /** Calls [onAgreed] at once when this agreement was accepted before, else after the player accepts it. */
    fun checkAgreementSignedStatus(activity: Activity, onAgreed: () -> Unit) {
        val url = XDConfigManager.getInstance().xdConfig?.agreementUrl.orEmpty()
        val sp = SP.getSP(SP_NAME)
        // The match is exact: a missing config URL becomes empty, and that matches only an empty
        // URL stored by an earlier acceptance.
        if (sp.getString(KEY_SIGNED_URL, null) == url) {
            onAgreed()
            return
        }
        val link = Res.getStringValue(activity, "tds_agreement_link").orEmpty()
        // The link text fills the content string's placeholder, so "Read %s" with "the terms"
        // becomes "Read the terms".
        val text = Res.getStringValue(activity, "tds_agreement_content").orEmpty().format(link)
        val content = SpannableString(text).apply {
            val start = text.indexOf(link)
            // Only the first occurrence of the link text becomes clickable, and only when both the
            // URL and the link text are non-empty.
            if (url.isNotEmpty() && link.isNotEmpty() && start >= 0) {
                setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        WebViewDialogFragment.newInstance("", url).show(activity.fragmentManager, WebViewDialogFragment.TAG)
                    }
                }, start, start + link.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        // The dialog gets this same handler twice; with no exit callback set, it only logs.
        val exit = {
            TDSLogger.i("agreement declined")
            mExitCallback?.onExit()
            Unit
        }
        XDCommonDialog.newInstance(
            Res.getStringValue(activity, "tds_agreement_title").orEmpty(),
            content,
            false,
            Res.getStringValue(activity, "tds_agreement_decline").orEmpty(),
            Res.getStringValue(activity, "tds_agreement_agree").orEmpty(),
            exit,
            exit
        ) {
            sp.putString(KEY_SIGNED_URL, url)
            onAgreed()
        }.show(activity.fragmentManager, TAG)
    }

    companion object {
        const val TAG = "AgreementDialog"
        private const val SP_NAME = "xd_agreement"
        private const val KEY_SIGNED_URL = "signed_agreement_url"
        private val INSTANCE by lazy { AgreementManager() }

        @JvmStatic
        fun getInstance(): AgreementManager = INSTANCE
    }
}
