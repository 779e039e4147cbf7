/*
 * Shows a TDSWebView under a title bar with back and close buttons and a tappable error view,
 * taking the URL and optional title from Intent extras that launchActivity builds. initView finds
 * the views, wires their listeners, registers a system back callback on newer Android versions,
 * rounds the web view's corners and finally loads the URL. The back button and the system callback
 * both go through onBackEvent, which steps back through page history before finishing. A
 * window-insets listener keeps the title bar and content padded clear of a display cutout, adding
 * safe insets to padding captured once.
 */
package com.xd.intl.common.ui

import android.content.Context
import android.content.Intent
import android.graphics.Outline
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.xd.intl.common.R
import com.xd.intl.common.base.BaseActivity
import com.xd.intl.common.base.gone
import com.xd.intl.common.utils.UIUtils
import com.xd.intl.common.widget.TDSWebView

/**
 * will receive @param url,@param title(option) from Intent
 */
open class XDWebViewActivity : BaseActivity() {
    protected var llTitleBar: LinearLayout? = null
    protected var ivBack: ImageView? = null
    protected var tvTitle: TextView? = null
    protected var ivClose: ImageView? = null
    protected var flContentContainer: FrameLayout? = null
    protected var webView: TDSWebView? = null
    protected var llErrorView: LinearLayout? =
        null

    // -1 marks the original padding as not yet captured
    private val titleBarOriginPaddingRect by lazy { Rect(-1, -1, -1, -1) }
    /**
     * Captured together with the title bar rect, guarded only by the title bar's left value.
     */
    private val contentOriginPaddingRect by lazy {
        Rect(-1, -1, -1, -1)
    }
    /**
     * Kept so onDestroy can unregister the same instance it registered.
     */
    private var onBackInvokedCallback: OnBackInvokedCallback? = null
    override fun getLayoutResId(): Int = R.layout.activity_web_view

    /**
     * Runs when the error view is tapped; it hides the error view before reloading, and subclasses
     * may override it.
     */
    protected open fun errorReload() {
        llErrorView?.gone()
        webView?.reload()
    }

    override fun initView() {
        // On Android 13 (TIRAMISU) and later, system back events are routed to onBackEvent through
        // the dispatcher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedCallback = OnBackInvokedCallback { onBackEvent() }.also {
                onBackInvokedDispatcher.registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT, it
                )
            }
        }
        llTitleBar = findViewById(R.id.title_bar)
        ivBack = findViewById<ImageView?>(R.id.iv_back)?.also {
            it.setOnClickListener {
                onBackEvent()
            }
        }
        tvTitle = findViewById(R.id.tv_title)
        ivClose = findViewById<ImageView?>(R.id.iv_close)?.also {
            it.setOnClickListener {
                finish()
            }
        }
        flContentContainer = findViewById(R.id.fl_content_container)
        webView = findViewById(R.id.web_container)
        llErrorView = findViewById<LinearLayout?>(R.id.ll_error_view)?.also {
            it.setOnClickListener {
                errorReload()
            }
        }

        // Rounds the outline to an 8dp radius over the view's bounds; with clipToOutline set
        // below, page content is clipped to those corners.
        webView?.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View?, outline: Outline?) {
                outline?.setRoundRect(
                    0, 0, view?.width ?: 0, view?.height ?: 0,
                    UIUtils.dp2px(this@XDWebViewActivity, 8f)
                )
            }
        }
        webView?.clipToOutline = true
        // Returns the insets unchanged, so they are not consumed here.
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { _, windowInsetsCompat ->
            adapterNotchScreen(windowInsetsCompat)
            windowInsetsCompat
        }
        // Each extra is applied only if present; with no URL, nothing is loaded.
        intent.getStringExtra(EXTRA_TITLE)?.let { tvTitle?.text = it }
        intent.getStringExtra(EXTRA_URL)?.let { webView?.loadUrl(it) }
    }

    /**
     * With history, back goes one page back; on the first page, it finishes the activity.
     */
    protected open fun onBackEvent() {
        if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            finish()
        }
    }

    /**
     * The web view is destroyed and nulled before super.onDestroy, so later calls through webView
     * become no-ops.
     */
    override fun onDestroy() {
        webView?.destroy()
        webView = null
        super.onDestroy()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedCallback?.let {
                onBackInvokedDispatcher.unregisterOnBackInvokedCallback(it)
            }
        }
    }

    private fun adapterNotchScreen(windowInsetsCompat: WindowInsetsCompat) {
        // A left value of -1 means the padding is not yet captured. Capturing it once keeps
        // repeated insets passes from piling up: a left padding of 16 with a cutout inset of 80
        // gives 96 on every pass, not 176 on the second.
        if (titleBarOriginPaddingRect.left == -1) {
            titleBarOriginPaddingRect.set(
                llTitleBar?.paddingLeft ?: 0,
                llTitleBar?.paddingTop ?: 0,
                llTitleBar?.paddingRight ?: 0,
                llTitleBar?.paddingBottom ?: 0
            )
            contentOriginPaddingRect.set(
                flContentContainer?.paddingLeft ?: 0,
                flContentContainer?.paddingTop ?: 0,
                flContentContainer?.paddingRight ?: 0,
                flContentContainer?.paddingBottom ?: 0
            )
        }
        llTitleBar?.apply {
            // A null cutout counts as zero insets; the title bar takes left, top and right insets,
            // while the content below takes only left and right, and neither bottom is changed.
            val insets = windowInsetsCompat.displayCutout
            setPadding(
                titleBarOriginPaddingRect.left + (insets?.safeInsetLeft ?: 0),
                titleBarOriginPaddingRect.top + (insets?.safeInsetTop ?: 0),
                titleBarOriginPaddingRect.right + (insets?.safeInsetRight ?: 0),
                titleBarOriginPaddingRect.bottom
            )
        }
        flContentContainer?.apply {
            val insets = windowInsetsCompat.displayCutout
            setPadding(
                contentOriginPaddingRect.left + (insets?.safeInsetLeft ?: 0),
                contentOriginPaddingRect.top,
                contentOriginPaddingRect.right + (insets?.safeInsetRight ?: 0),
                contentOriginPaddingRect.bottom
            )
        }
    }

    companion object {
        const val TAG = "XDWebViewActivity"
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"
        /**
         * The title extra is added only when the title is non-null, and the Intent always targets
         * XDWebViewActivity itself.
         */
        fun launchActivity(context: Context, url: String, title: String? = null) {
            val intent = Intent(context, XDWebViewActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            if (title != null) {
                intent.putExtra(EXTRA_TITLE, title)
            }
            context.startActivity(intent)
        }
    }
}
