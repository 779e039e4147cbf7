package com.xd.sdk.wrapper.gb.douyin

/**
 * Receives a kotlin Result from DYGBSDKHelper.init: success(true) or failure wrapping an
 * IllegalStateException.
 */
interface IInitResultCallback {
    /**
     * @param initResult 抖音GB的result对象.
     */
    fun onResult(initResult: Any?)
}
