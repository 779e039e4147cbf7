/*
 * Base for full-screen dialogs that shift a subclass's title bar and content container away from
 * the display cutout. After the view is created, and only when the host window allows drawing into
 * short-edge cutouts (or below API 28), it builds a DisplayListener and posts a first fit.
 * fitsNotchWindow measures the notch height once, snapshots the original paddings and adds the
 * notch height to the edge facing it for the current rotation. The listener is registered in
 * onStart and unregistered in onDestroyView, and it repeats the same rotation mapping when the
 * dialog's display changes. Padding is always set as original plus offset, so repeated fits never
 * accumulate.
 */
package com.xd.intl.common.base

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Bundle
import android.view.Surface
import android.view.View
import android.view.WindowManager

import com.xd.intl.common.utils.NotchUtils

abstract class XDFullscreenDialogFragment : BaseDialogFragment() {

    /**
     * A null view is skipped both when paddings are saved and when they are set.
     */
    abstract fun getTitleBarContainerView(): View?

    abstract fun getContentContainerView(): View?

    private var displayListener: DisplayManager.DisplayListener? = null

    // Original paddings (left, top, right, bottom); -1 until first measured
    private val titleBarOriginPaddingArray: IntArray by lazy { intArrayOf(-1, -1, -1, -1) }

    /**
     * Only slot 0 is checked to tell whether the original padding has been captured.
     */
    private val contentContainerPaddingArray: IntArray by lazy { intArrayOf(-1, -1, -1, -1) }

    /**
     * Measured once in fitsNotchWindow and reused as is by the display listener.
     */
    private var notchBarHeight = -1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        fitsWindowStyle(view)

    }

    /**
     * displayListener is non-null only if fitsWindowStyle passed its cutout check; otherwise
     * nothing is registered. A null handler delivers callbacks on the calling thread's looper.
     */
    override fun onStart() {
        setupDialogSize()
        super.onStart()

        displayListener?.let { listener ->
            (activity.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager)?.registerDisplayListener(listener, null)
        }
    }

    private fun fitsWindowStyle(view: View) {
        // Returns early only on API 28+ when the activity window is not in short-edges mode; older
        // devices always go on to fit the notch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && activity?.window?.attributes?.layoutInDisplayCutoutMode != WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES) {
            return
        }
        setupDisplayListener()

        // Posting defers the fit until the view is attached, so the display and the views' current
        // paddings are available.
        view.post {
            fitsNotchWindow()
        }
    }

    private fun setupDisplayListener() {
        displayListener = object : DisplayManager.DisplayListener {
            override fun onDisplayAdded(displayId: Int) {

            }

            // Only changes to the dialog's own display are handled. At ROTATION_0 and ROTATION_180
            // only the title bar moves, because the notch is above or below it; at 90 and 270 both
            // views shift sideways. Example: notch 80, title padding 16 on all sides, ROTATION_90
            // gives a title bar of 96,16,16,16 and content left padding of original plus 80.
            override fun onDisplayChanged(displayId: Int) {
                dialog?.window?.decorView?.let { view ->
                    if (view.display.displayId == displayId) {
                        when (view.display.rotation) {
                            Surface.ROTATION_0 -> {
                                setTitleBarPadding(0, notchBarHeight, 0, 0)
                                setContentPadding(0, 0, 0, 0)
                            }

                            Surface.ROTATION_90 -> {
                                setTitleBarPadding(notchBarHeight, 0, 0, 0)
                                setContentPadding(notchBarHeight, 0, 0, 0)
                            }

                            Surface.ROTATION_180 -> {
                                setTitleBarPadding(0, 0, 0, notchBarHeight)
                                setContentPadding(0, 0, 0, 0)
                            }

                            Surface.ROTATION_270 -> {
                                setTitleBarPadding(0, 0, notchBarHeight, 0)
                                setContentPadding(0, 0, notchBarHeight, 0)
                            }

                        }
                    }
                }
            }

            override fun onDisplayRemoved(displayId: Int) {
            }

        }
    }

    private fun fitsNotchWindow() {
        // Stays -1 if the fragment has no activity at this point.
        if (notchBarHeight == -1) {
            activity?.run {
                notchBarHeight = NotchUtils.getNotchHeight(this)
            }
        }

        // The originals are saved before any offset is applied, and only on the first call, so
        // later fits never treat an already shifted padding as the original.
        saveTitleBarOriginPadding()
        saveContentContainerOriginPadding()

        when (activity?.window?.decorView?.display?.rotation) {
            Surface.ROTATION_0 -> {
                setTitleBarPadding(0, notchBarHeight, 0, 0)
                setContentPadding(0, 0, 0, 0)
            }

            Surface.ROTATION_90 -> {
                setTitleBarPadding(notchBarHeight, 0, 0, 0)
                setContentPadding(notchBarHeight, 0, 0, 0)
            }

            Surface.ROTATION_180 -> {
                setTitleBarPadding(0, 0, 0, notchBarHeight)
                setContentPadding(0, 0, 0, 0)
            }

            Surface.ROTATION_270 -> {
                setTitleBarPadding(0, 0, notchBarHeight, 0)
                setContentPadding(0, 0, notchBarHeight, 0)
            }
        }
    }

    private fun saveTitleBarOriginPadding() {
        if (titleBarOriginPaddingArray[0] == -1) {
            getTitleBarContainerView()?.apply {
                titleBarOriginPaddingArray[0] = paddingLeft
                titleBarOriginPaddingArray[1] = paddingTop
                titleBarOriginPaddingArray[2] = paddingRight
                titleBarOriginPaddingArray[3] = paddingBottom
            }
        }
    }

    private fun saveContentContainerOriginPadding() {
        if (contentContainerPaddingArray[0] == -1) {
            getContentContainerView()?.apply {
                contentContainerPaddingArray[0] = paddingLeft
                contentContainerPaddingArray[1] = paddingTop
                contentContainerPaddingArray[2] = paddingRight
                contentContainerPaddingArray[3] = paddingBottom
            }
        }
    }

    /**
     * Passing all zeros restores the saved original, which is how a rotation from 90 to 0 removes
     * the left offset.
     */
    private fun setTitleBarPadding(left: Int, top: Int, right: Int, bottom: Int) {
        getTitleBarContainerView()?.setPadding(
            titleBarOriginPaddingArray[0] + left,
            titleBarOriginPaddingArray[1] + top,
            titleBarOriginPaddingArray[2] + right,
            titleBarOriginPaddingArray[3] + bottom
        )
    }

    private fun setContentPadding(left: Int, top: Int, right: Int, bottom: Int) {
        getContentContainerView()?.setPadding(
            contentContainerPaddingArray[0] + left,
            contentContainerPaddingArray[1] + top,
            contentContainerPaddingArray[2] + right,
            contentContainerPaddingArray[3] + bottom
        )
    }

    /**
     * Unregisters the listener registered in onStart so it does not outlive the view it pads.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        displayListener?.let { listener ->
            (activity.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager)?.unregisterDisplayListener(listener)
        }
    }
}
