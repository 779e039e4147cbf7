package com.xd.intl.web.bean

/** A native call of the page's handler [handlerName]; the page answers with [callbackId]. */
class JSRequest(val callbackId: String, val data: Any?, val handlerName: String)
