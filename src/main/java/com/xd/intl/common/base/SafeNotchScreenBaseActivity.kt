/*
 * Base activity that shows a subclass layout inside a full-screen, edge-to-edge root container and
 * pads that container away from the display cutout. onCreate sets the shared base layout,
 * configures the window, inflates the layout from getContentLayoutResId, hands it to initView and
 * only then adds it to flRootContainer. An insets listener then calls updateContentPadding on
 * every insets pass, which puts the lazily measured notch height on the container edge that
 * matches the current rotation. Subclasses supply only the layout id and their view setup.
 */
package com.xd.intl.common.base

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.xd.intl.common.R
import com.xd.intl.common.utils.NotchUtils

abstract class SafeNotchScreenBaseActivity : Activity() {

    abstract fun getContentLayoutResId(): Int

    protected var flRootContainer: FrameLayout? = null
    /**
     * -1 means not yet measured; the getter asks NotchUtils on a read while the value is still -1
     * and caches any other result, so a result of -1 is queried again on the next read.
     */
    protected var notchBarHeight = -1
        get() {
            if (field == -1) {
                field = NotchUtils.getNotchHeight(this@SafeNotchScreenBaseActivity)
            }
            return field
        }

    abstract fun initView(contentView: View)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_safe_notch_screen_base)

        flRootContainer = findViewById(R.id.fl_root_container)

        setupWindowStyle()

        // Inflating with the container as parent but without attaching gives the view the
        // container's layout params, and lets initView run before the view is in the hierarchy.
        val contentView = layoutInflater.inflate(getContentLayoutResId(), flRootContainer, false)
        initView(contentView)
        flRootContainer?.addView(contentView)

        // Returning CONSUMED stops the insets from reaching child views; padding is recomputed on
        // each dispatch, for example after a rotation.
        flRootContainer?.let { rootView ->
            ViewCompat.setOnApplyWindowInsetsListener(rootView) { _, _ ->
                updateContentPadding()
                WindowInsetsCompat.CONSUMED
            }
        }
    }

    private fun setupWindowStyle() {
        window?.let { window ->
            // Set the window to be edge-to-edge
            WindowCompat.setDecorFitsSystemWindows(window, false)

            // Configure system UI
            val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
            windowInsetsController?.apply {
                hide(WindowInsetsCompat.Type.systemBars())
                isAppearanceLightStatusBars = true
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }

            // Set the status bar background to transparent
            window.statusBarColor = Color.TRANSPARENT
            // Cutout mode only exists from API 28; short-edges mode lets content draw into the
            // cutout area, which is why the padding below is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                window.attributes = window.attributes?.apply {
                    layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                }
            }
        }
    }

    private fun updateContentPadding() {
        // Reading notchBarHeight here goes through its getter, so the first insets pass triggers
        // the measurement.
        if (notchBarHeight != -1 && flRootContainer != null) {
            val originPadding = Rect(flRootContainer!!.paddingLeft, flRootContainer!!.paddingTop, flRootContainer!!.paddingRight, flRootContainer!!.paddingBottom)
            // The notch sits on a different edge per rotation; with a height of 80 at ROTATION_90
            // the padding becomes left 80, others 0. A null display or unknown value falls back to
            // top padding. Any padding from the layout is replaced, not added to.
            val newPadding = when (window?.decorView?.display?.rotation) {
                Surface.ROTATION_0 -> {
                    Rect(0, notchBarHeight, 0, 0)
                }

                Surface.ROTATION_90 -> {
                    Rect(notchBarHeight, 0, 0, 0)
                }

                Surface.ROTATION_180 -> {
                    Rect(0, 0, 0, notchBarHeight)
                }

                Surface.ROTATION_270 -> {
                    Rect(0, 0, notchBarHeight, 0)
                }

                else -> {
                    Rect(0, notchBarHeight, 0, 0)
                }
            }

            // setPadding requests a new layout, so it is skipped when the padding already matches.
            if (originPadding != newPadding) {
                flRootContainer?.setPadding(newPadding.left, newPadding.top, newPadding.right, newPadding.bottom)
            }
        }
    }
}
