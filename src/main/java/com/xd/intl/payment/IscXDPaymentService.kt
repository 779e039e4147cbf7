package com.xd.intl.payment

import android.app.Activity
import com.tds.common.isc.IscServiceName
import com.xd.intl.common.utils.TDSLogger

/**
 * The payment module's service, loaded by XDCommonCore when the manifest enables
 * com.xd.intl.payment.loader. The module needs no setup of its own.
 */
@IscServiceName("XDPayment")
class IscXDPaymentService {

    fun init(activity: Activity) {
        TDSLogger.i("XDPayment ready in ${activity.packageName}")
    }
}
