package com.xd.intl.web.bean

/** The answer to the page's call [responseId]. */
class JSResponse(val responseId: String, val responseData: Any?)
