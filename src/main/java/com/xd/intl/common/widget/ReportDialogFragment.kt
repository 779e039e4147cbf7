/*
 * Opens a report page in the SDK's full-screen web dialog; a null title lets the page's own title
 * show.
 */
package com.xd.intl.common.widget

/**
 * The customer-service report page.
 */
class ReportDialogFragment : WebViewDialogFragment() {
    companion object {
        @JvmStatic
        fun newInstance(title: String?, url: String): ReportDialogFragment =
            ReportDialogFragment().apply { arguments = args(title, url) }
    }
}
