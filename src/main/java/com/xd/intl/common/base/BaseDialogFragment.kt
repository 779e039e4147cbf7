/*
 * Drives the dialog lifecycle in a fixed order. onCreate sets the no-title style, and
 * onCreateDialog installs the back-key handler. onCreateView inflates the layout and onViewCreated
 * passes the view to initView. onStart sizes the window before the dialog is shown.
 */
package com.xd.intl.common.base

import android.app.Dialog
import android.app.DialogFragment
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

/**
 * Base of the SDK's dialogs: inflates [getLayoutResId], hands the view to [initView], sends the
 * back key to [onDialogBackPressed] and sizes the window in [setupDialogSize].
 */
abstract class BaseDialogFragment : DialogFragment() {

    abstract fun getLayoutResId(): Int

    abstract fun initView(view: View)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Back is consumed on both key down and key up, so the dialog's default cancel never
            // runs. Only the up event calls onDialogBackPressed, so it fires once per press. Other
            // keys return false and pass through.
            setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    onDialogBackPressed()
                    true
                } else {
                    keyCode == KeyEvent.KEYCODE_BACK
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    override fun onStart() {
        // super.onStart shows the dialog, so sizing first makes the window appear at its final
        // size.
        setupDialogSize()
        super.onStart()
    }

    /** Full screen on a transparent window by default. */
    protected open fun setupDialogSize() {
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * Closes the dialog by default; subclasses override this to keep it open or to react to back.
     */
    open fun onDialogBackPressed() {
        dismissAllowingStateLoss()
    }
}
