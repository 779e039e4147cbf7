package com.xd.intl.common.utils

import android.app.Activity
import com.xd.intl.common.base.NetRespObserver
import com.xd.intl.common.callback.OnNetReqResultListener
import com.xd.intl.common.widget.TDSToastManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Runs the request on the io scheduler and hands its result to [listener] on the main thread, a
 * failure as the HTTP code and an XDGError. With [showLoading] the loading overlay covers
 * [activity] until the result arrives.
 */
fun <T : Any> Observable<T>.runWithActivity(activity: Activity, listener: OnNetReqResultListener<T>, showLoading: Boolean) {
    val dismissLoading = { if (showLoading) TDSToastManager.instance().dismiss() }
    if (showLoading) TDSToastManager.instance().showLoading(activity)
    subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext { dismissLoading() }
        .doOnError { dismissLoading() }
        .subscribe(NetRespObserver(listener))
}
