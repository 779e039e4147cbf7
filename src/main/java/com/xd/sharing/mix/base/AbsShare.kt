package com.xd.sharing.mix.base

import android.app.Activity
import android.content.Intent
import com.xd.sharing.mix.callback.InternalCallback

/**
 * One platform's share. ShareManager calls [checkValid] and, when it passes, [doShare]; a failed
 * check has already reported its result. The host's activity results reach [onActivityResult].
 */
abstract class AbsShare {
    abstract fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean

    abstract fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback)

    abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
