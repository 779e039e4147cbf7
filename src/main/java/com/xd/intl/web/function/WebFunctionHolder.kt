/*
 * Supplies the default bridge functions as one list of twenty IWebFunction values, in a fixed
 * order.
 */
package com.xd.intl.web.function

import com.xd.intl.web.bridge.IWebFunction

/**
 * The bridge functions every SDK page gets.
 */
object WebFunctionHolder {
    /**
     * Each call constructs new instances of the sixteen class-based functions; the four
     * UiWebFunction entries are taken as they are, not constructed here.
     */
    fun getDefaultHandler(): List<IWebFunction> = listOf(
        ClipboardWebFunction(),
        DeviceInfoWebFunction(),
        EvaluateJavascriptFunction(),
        GameMessageWebFunction(),
        GetStorageWebFunction(),
        PutStorageWebFunction(),
        GetUserInfoWebFunction(),
        HttpRequestWebFunction(),
        LoadingWebFunction(),
        LogWebFunction(),
        OpenPageWebFunction(),
        ThirdBindWebFunction(),
        ThirdLoginWebFunction(),
        ToastFunction(),
        TrackWebFunction(),
        UserStatusFunction(),
        UiWebFunction.CloseButtonWebFunction,
        UiWebFunction.NavigationWebFunction,
        UiWebFunction.BackgroundColorWebFunction,
        UiWebFunction.ClosePageWebFunction
    )
}
