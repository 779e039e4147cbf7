/*
 * Shows a web page in a full-screen dialog and serves as the bridge's controller and as delegate
 * of the page's view and chrome clients. initView either adopts a page preloaded for the URL,
 * moving its web view into the layout, or binds the layout's own web view and loads the URL.
 * Bridge calls then toggle the title bar and close button, set the background, close the dialog or
 * pass game messages to actionCallback. Dismissing reports a close, and destroying the view
 * unregisters, releases and destroys the page.
 */
package com.xd.intl.common.widget

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.xd.intl.common.R
import com.xd.intl.common.base.XDFullscreenDialogFragment
import com.xd.intl.common.base.gone
import com.xd.intl.common.callback.WebActionCallback
import com.xd.intl.web.WebRequest
import com.xd.intl.web.bridge.IWebViewController
import com.xd.intl.web.kit.XDWebChromeClientDelegate
import com.xd.intl.web.kit.XDWebViewClientDelegate
import org.json.JSONObject

/**
 * Full-screen SDK web page with the JS bridge: title bar with back and close, an error view that
 * reloads, and the UI functions of the bridge.
 */
open class WebViewDialogFragment : XDFullscreenDialogFragment(), IWebViewController, XDWebViewClientDelegate,
    XDWebChromeClientDelegate {
    protected var llTitleBar: LinearLayout? = null
    protected var tvTitle: TextView? = null
    protected var ivClose: ImageView? = null
    protected var flContentContainer: FrameLayout? = null
    protected var llErrorView: View? = null
    protected var page: WebRequest.BridgePage? = null
    var actionCallback: WebActionCallback? = null

    /**
     * Null before initView has run and after onDestroyView clears page.
     */
    protected val webView: TDSWebView?
        get() = page?.webView

    override fun getLayoutResId(): Int = R.layout.activity_web_view

    override fun getTitleBarContainerView(): View? = llTitleBar

    override fun getContentContainerView(): View? = flContentContainer

    override fun initView(view: View) {
        llTitleBar = view.findViewById(R.id.title_bar)
        view.findViewById<View>(R.id.iv_back).setOnClickListener { onDialogBackPressed() }
        // A missing title argument leaves the text empty until the page's own title arrives in
        // onReceivedTitle.
        tvTitle = view.findViewById<TextView>(R.id.tv_title).apply { text = arguments?.getString(ARG_TITLE) }
        ivClose = view.findViewById<ImageView>(R.id.iv_close).apply { setOnClickListener { dismissAllowingStateLoss() } }
        flContentContainer = view.findViewById(R.id.fl_content_container)
        // Tapping the error view hides it and reloads the current page.
        llErrorView = view.findViewById<View>(R.id.ll_error_view).apply {
            setOnClickListener {
                gone()
                webView?.reload()
            }
        }
        val url = arguments?.getString(ARG_URL).orEmpty()
        val layoutWebView = view.findViewById<TDSWebView>(R.id.web_container)
        val preloadedPage = WebRequest.takePreloadedPage(url)
        val bridgePage = preloadedPage?.also { preloaded ->
            // The preloaded web view takes the place of the layout's own.
            val container = layoutWebView.parent as FrameLayout
            // Same index, id and layout params, so the preloaded view sits exactly where the
            // layout placed the original.
            val index = container.indexOfChild(layoutWebView)
            container.removeView(layoutWebView)
            preloaded.webView.id = R.id.web_container
            container.addView(preloaded.webView, index, layoutWebView.layoutParams)
            // The preloaded page may have received its title before this fragment became its
            // delegate, so the current title is applied now.
            onReceivedTitle(preloaded.webView, preloaded.webView.title)
        } ?: WebRequest.bind(layoutWebView, url)
        // Delegates and controller are set before any load below, so the first page events already
        // reach this fragment.
        bridgePage.viewClient.setDelegate(this)
        bridgePage.chromeClient.setDelegate(this)
        bridgePage.webView.setWebViewController(this)
        page = bridgePage
        WebRequest.onPageOpened(bridgePage)
        // A preloaded page is already loading, so only a freshly bound web view gets
        // onWebViewReady and loadUrl; a subclass's onWebViewReady does not run for a preloaded
        // page.
        if (preloadedPage == null) {
            onWebViewReady(bridgePage.webView)
            bridgePage.webView.loadUrl(url)
        }
    }

    /** Called before the page loads, e.g. to add JavaScript interfaces. */
    protected open fun onWebViewReady(webView: TDSWebView) {}

    override fun onDialogBackPressed() {
        // Back walks the page history first and closes the dialog only when no history is left.
        if (webView?.canGoBack() == true) webView?.goBack() else dismissAllowingStateLoss()
    }

    override fun providerJsBridgeData(functionName: String, data: JSONObject) {
        // A missing "show" field counts as true, so {} shows the element and {"show":false} hides
        // it; unknown function names are ignored.
        when (functionName) {
            "closeButton" -> ivClose?.visibility = if (data.optBoolean("show", true)) View.VISIBLE else View.GONE
            "navigation" -> {
                llTitleBar?.visibility = if (data.optBoolean("show", true)) View.VISIBLE else View.GONE
                // optString gives "" for a missing title, which leaves the current title in place.
                data.optString("title").takeIf { it.isNotEmpty() }?.let { tvTitle?.text = it }
            }
            "backgroundColor" -> runCatching { Color.parseColor(data.optString("color")) }.onSuccess {
                // parseColor throws on text it cannot read, such as "", and that case is skipped;
                // "#FF0000" paints both the dialog's view and the web view red.
                view?.setBackgroundColor(it)
                webView?.setBackgroundColor(it)
            }
            "closePage" -> dismissAllowingStateLoss()
            "gameMessage" -> actionCallback?.onAction(WebActionCallback.ACTION_GAME_MESSAGE, data.toString())
        }
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        // A title passed as an argument takes precedence over the page's title.
        if (arguments?.getString(ARG_TITLE).isNullOrEmpty()) tvTitle?.text = title
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // Each new page load hides the error view left by the previous one.
        llErrorView?.gone()
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        llErrorView?.visibility = View.VISIBLE
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // Clearing the callback after reporting means a later dismiss reports nothing and the
        // game's callback is no longer referenced.
        actionCallback?.onAction(WebActionCallback.ACTION_CLOSED, null)
        actionCallback = null
    }

    override fun onDestroyView() {
        // The page is unregistered before its controller is released and its web view destroyed;
        // clearing page then makes webView null.
        page?.let {
            WebRequest.onPageClosed(it)
            it.controller.release()
            it.webView.destroy()
        }
        page = null
        super.onDestroyView()
    }

    companion object {
        /** Shared by every SDK web dialog. */
        const val TAG = "WebViewDialogFragment"
        const val ARG_TITLE = "title"
        const val ARG_URL = "url"

        @JvmStatic
        fun newInstance(title: String, url: String): WebViewDialogFragment =
            WebViewDialogFragment().apply { arguments = args(title, url) }

        @JvmStatic
        fun args(title: String?, url: String) = Bundle().apply {
            putString(ARG_TITLE, title)
            putString(ARG_URL, url)
        }
    }
}
