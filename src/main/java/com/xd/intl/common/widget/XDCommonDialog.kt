/*
 * Shows a confirmation dialog whose texts come from the argument Bundle and whose content and
 * actions are held in fields that newInstance sets. initView fills the views and wires both
 * buttons, and setupDialogSize makes the dialog 80% of the screen wide. The framework's own cancel
 * is off, so only the buttons and the back handling decide when it closes.
 */
package com.xd.intl.common.widget

import android.text.method.LinkMovementMethod
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.xd.intl.common.R
import com.xd.intl.common.base.BaseDialogFragment

/**
 * Alert with a title, a message and one or two buttons. Back counts as cancel; a dialog with no
 * cancel action stays open on back.
 */
class XDCommonDialog : BaseDialogFragment() {
    private var onLeft: (() -> Unit)? = null
    private var onCancel: (() -> Unit)? = null
    private var onRight: (() -> Unit)? = null
    private var content: CharSequence = ""

    override fun getLayoutResId(): Int = R.layout.dialog_xd_common

    override fun initView(view: View) {
        // Without this, back or a touch outside would close the dialog without running any action.
        isCancelable = false
        view.findViewById<TextView>(R.id.tv_title).text = arguments?.getString(ARG_TITLE)
        view.findViewById<TextView>(R.id.tv_content).apply {
            text = content
            // Makes links that content carries as spans tappable.
            movementMethod = LinkMovementMethod.getInstance()
        }
        view.findViewById<Button>(R.id.btn_left).apply {
            // A missing flag counts as false, so both buttons show.
            visibility = if (arguments?.getBoolean(ARG_SINGLE_BUTTON) == true) View.GONE else View.VISIBLE
            text = arguments?.getString(ARG_LEFT)
            setOnClickListener {
                dismissAllowingStateLoss()
                onLeft?.invoke()
            }
        }
        view.findViewById<Button>(R.id.btn_right).apply {
            text = arguments?.getString(ARG_RIGHT)
            setOnClickListener {
                dismissAllowingStateLoss()
                onRight?.invoke()
            }
        }
    }

    override fun setupDialogSize() {
        super.setupDialogSize()
        // Width is 80% of the screen, so a 1080px-wide screen gives 864px; height follows the
        // content.
        dialog?.window?.setLayout(
            (resources.displayMetrics.widthPixels * 0.8f).toInt(), WindowManager.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onDialogBackPressed() {
        onCancel ?: return
        // The base back handling runs before onCancel, matching the buttons, which close before
        // their action.
        super.onDialogBackPressed()
        onCancel?.invoke()
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_SINGLE_BUTTON = "single_button"
        private const val ARG_LEFT = "left"
        private const val ARG_RIGHT = "right"

        /**
         * With [singleButton] only the right button shows. [onRight] runs on the right button,
         * [onLeft] on the left one and [onCancel] on back; each closes the dialog first.
         */
        @JvmStatic
        fun newInstance(
            title: String,
            content: CharSequence,
            singleButton: Boolean,
            leftText: String,
            rightText: String,
            onLeft: (() -> Unit)?,
            onCancel: (() -> Unit)?,
            onRight: () -> Unit
        ): XDCommonDialog = XDCommonDialog().apply {
            // Only the texts go into the Bundle; content stays in a field with any spans it
            // carries.
            arguments = android.os.Bundle().apply {
                putString(ARG_TITLE, title)
                putBoolean(ARG_SINGLE_BUTTON, singleButton)
                putString(ARG_LEFT, leftText)
                putString(ARG_RIGHT, rightText)
            }
            this.content = content
            this.onLeft = onLeft
            this.onCancel = onCancel
            this.onRight = onRight
        }
    }
}
