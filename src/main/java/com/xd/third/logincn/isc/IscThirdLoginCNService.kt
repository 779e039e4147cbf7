package com.xd.third.logincn.isc

import android.app.Activity
import com.tds.common.isc.IscServiceName
import com.xd.intl.common.utils.TDSLogger
import com.xd.third.logincn.util.AliPhoneAuthApiHelper

/**
 * The CN sign-in module's service, loaded by XDCommonCore when the manifest enables
 * com.xd.third.logincn.loader.
 */
@IscServiceName("XDThirdLoginCN")
class IscThirdLoginCNService {

    fun init(activity: Activity) {
        AliPhoneAuthApiHelper.getInstance().init(activity)
        TDSLogger.i("XDThirdLoginCN ready")
    }
}
