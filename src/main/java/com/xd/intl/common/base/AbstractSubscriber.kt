package com.xd.intl.common.base

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Observer that hands each value, or the error, to one callback.
 */
class AbstractSubscriber<T : Any>(private val callback: (T?, Throwable?) -> Unit) : Observer<T> {
    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: T) {
        callback(t, null)
    }

    override fun onError(e: Throwable) {
        callback(null, e)
    }

    override fun onComplete() {
    }
}
