/*
 * Shows a web page in a TDSWebView, taking the URL and title from the intent extras "url" and
 * "name", inside a title bar with back and close buttons, a loading toast and a tap-to-retry error
 * view. initView finds the views, wires the listeners and the webview delegate, then starts the
 * first load. Delegate callbacks dismiss the loading toast and may reveal the error view, whose
 * tap reloads the page. Root padding is recomputed after the first layout and on each
 * configuration change, reserving notch height on the edge that matches the display rotation.
 */
package com.xd.third.logincn.ui

import android.content.res.Configuration
import android.graphics.Outline
import android.graphics.Rect
import android.text.TextUtils
import android.view.Surface
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.xd.intl.common.base.BaseActivity
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.NotchUtils
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.UIUtils
import com.xd.intl.common.widget.TDSToastManager
import com.xd.intl.common.widget.TDSWebView
import com.xd.third.logincn.R

class CustomProtocolWebActivity: BaseActivity() {

    private var containerWebView: TDSWebView? = null //webview容器
    private var llRootContainer: LinearLayout? = null //页面根容器
    private var titleBar        : LinearLayout? = null //titlebar容器
    private var flContentContainer  : FrameLayout? = null //内容容器
    private var webTitleTextView    : TextView? = null //webview title
    private var webBackImageView    : ImageView? = null //webview 返回
    private var webCloseImageView : ImageView? = null //webview 关闭
    private var netErrorView : LinearLayout? = null //网络错误view
    private var netErrorTextView : TextView? = null //网络错误tips

    /**
     * -1 means not yet measured, so the first read asks NotchUtils and later reads return the
     * stored height.
     */
    private var notchBarHeight: Int = -1 //刘海高度
        get() {
            if (field == -1) {
                field = NotchUtils.getNotchHeight(this)
            }
            return field
        }

    private val landscapePaddingSize by lazy {
        resources.getDimensionPixelSize(R.dimen.tds_webview_padding_horizontal)
    }

    private val portraitPaddingSize by lazy {
        resources.getDimensionPixelSize(R.dimen.tds_webview_padding_vertical)
    }

    companion object {
        /**
         * Milliseconds passed to the loading toast: 30 * 1000 = 30000.
         */
        private const val TIME_OUT = 30 * 1000 //webview 30s加载超时
    }


    override fun getLayoutResId(): Int = R.layout.activity_custom_protocol_web

    override fun initView() {
        llRootContainer = findViewById(R.id.ll_root_container)
        titleBar = findViewById(R.id.title_bar)
        flContentContainer = findViewById(R.id.fl_content_container)
        webBackImageView = titleBar?.findViewById(com.xd.intl.account.R.id.iv_back)
        webCloseImageView = titleBar?.findViewById(R.id.iv_close)
        webTitleTextView = titleBar?.findViewById(com.xd.intl.common.R.id.tv_title)
        netErrorView = findViewById(R.id.ll_error_view)
        netErrorTextView = findViewById(R.id.tv_error_tips)
        containerWebView = findViewById(R.id.containerWebView)

        // Back first walks the webview's history and closes the activity only when no page is left
        // to go back to.
        webBackImageView?.setOnClickListener {
            if (containerWebView?.canGoBack() == true) {
                containerWebView?.goBack()
            } else {
                finish()
            }
        }
        webCloseImageView?.setOnClickListener {
            finish()
        }
        if (EnvHelper.isLogDebuggable()) {
            TDSWebView.setWebContentsDebuggingEnabled(true)
        }
        // A non-empty page title replaces the "name" extra shown by loadWebView, and an empty
        // title keeps it. The loading toast is dismissed on both completion and error, so it never
        // waits out the full timeout in those cases.
        containerWebView?.setWebViewClientDelegate(object : TDSWebView.TDSWebViewClientDelegate {
            override fun onReceivedTitle(title: String) {
                if (!TextUtils.isEmpty(title)) {
                    webTitleTextView?.text = title
                }
            }

            override fun onPageLoadingCompleted() {
                TDSToastManager.instance().dismiss()
            }

            override fun showErrorView() {
                TDSToastManager.instance().dismiss()
                netErrorView?.visibility = View.VISIBLE
            }

            override fun doUpdateVisitedHistory(url: String, isReload: Boolean) {
            }

            override fun shouldOverrideUrlLoading(url: String): Boolean {
                return false
            }

        })
        // Rounds the webview to an 8dp corner radius, which takes effect only because
        // clipToOutline is enabled on the next line.
        containerWebView?.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, UIUtils.dp2px(this@CustomProtocolWebActivity, 8f).toFloat())
            }
        }
        containerWebView?.clipToOutline = true
        containerWebView?.settings?.useWideViewPort = true

        // The error view is set up and hidden after this call, and tapping it repeats the load and
        // hides itself again.
        loadWebView()
        netErrorTextView?.text = Res.getStringValue(this@CustomProtocolWebActivity, "tds_network_error_retry")
        netErrorView?.visibility = View.GONE
        netErrorView?.setOnClickListener {
            loadWebView()
            netErrorView?.visibility = View.GONE
        }
        // Posted so the padding is computed once the root is attached; before that its display can
        // be null, which would fall into the portrait branch.
        llRootContainer?.post {
            updateViewPadding(llRootContainer)
        }
    }

    private fun loadWebView() {
        // Extras are read on every call, so a retry reloads the same URL. With no "url", the title
        // is still set, but nothing loads and no loading toast appears.
        val url = intent.getStringExtra("url")
        val name = intent.getStringExtra("name")
        webTitleTextView?.text = name ?: ""
        url?.let {
            containerWebView?.loadUrl(url)
            TDSToastManager.instance().showLoading(this@CustomProtocolWebActivity, TIME_OUT)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateViewPadding(llRootContainer)
    }

    private fun updateViewPadding(rootView: View?) {
        rootView?.let {
            val originalRect = Rect(rootView.paddingLeft, rootView.paddingTop, rootView.paddingRight, rootView.paddingBottom)

            // The notch is added to the padding on one edge only, chosen by rotation. For example,
            // in portrait with a 16px vertical padding and a 24px notch, the top becomes 40 and
            // the bottom 16.
            val modifyRect = when (rootView.display?.rotation) {
                Surface.ROTATION_90 -> //横屏，左侧预留刘海高度
                    Rect(landscapePaddingSize + notchBarHeight, 0, landscapePaddingSize, 0)
                Surface.ROTATION_180 -> //竖屏倒置，底部预留刘海高度
                    Rect(0, portraitPaddingSize, 0, portraitPaddingSize + notchBarHeight)
                Surface.ROTATION_270 -> //横屏倒置，右侧预留刘海高度
                    Rect(landscapePaddingSize, 0, landscapePaddingSize + notchBarHeight, 0)
                else -> //竖屏，顶部预留刘海高度
                    Rect(0, portraitPaddingSize + notchBarHeight, 0, portraitPaddingSize)
            }

            // Calls setPadding only when the new values differ from the current padding.
            if (originalRect != modifyRect) {
                rootView.setPadding(modifyRect.left, modifyRect.top, modifyRect.right, modifyRect.bottom)
            }
        }
    }

    override fun onDestroy() {
        // Destroys the webview and drops the reference before the base class tears down the
        // activity.
        containerWebView?.destroy()
        containerWebView = null
        super.onDestroy()
    }
}
