/*
 * Stand-in for the account module (a sign-in service, not rebuilt here), registered as service
 * "XDAccount" when the manifest enables com.xd.intl.account.loader. A sign-in makes a local user
 * of the asked type and sets it as the current user; nothing is sent anywhere.
 */
package com.xd.intl.account

import android.app.Activity
import com.tds.common.isc.IscServiceName
import com.xd.intl.common.bean.AccessToken
import com.xd.intl.common.bean.XDUser
import com.xd.intl.common.callback.XDGUserStatusChangeCallback
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.web.function.ThirdBindCallback
import com.xd.intl.web.function.ThirdLoginCallback
import java.util.UUID

@IscServiceName("XDAccount")
class IscXDAccountService {

    fun init(activity: Activity) {
        TDSLogger.i("XDAccount ready in ${activity.packageName}")
    }

    fun getUser(callback: (Any?) -> Unit) {
        callback(GlobalUserStore.getCurrentXDUser())
    }

    fun loginByType(type: LoginEntryType?, callback: ThirdLoginCallback) {
        if (type == null) {
            callback.onFailure("unsupported login type")
            return
        }
        val user = XDUser(UUID.randomUUID().toString(), "${type.name} player", type.name)
        GlobalUserStore.setCurrentUser(user, AccessToken(UUID.randomUUID().toString()))
        callback.onSuccess(user)
    }

    fun bindByType(type: LoginEntryType?, callback: ThirdBindCallback) {
        when {
            type == null -> callback.onFailure("unsupported login type")
            GlobalUserStore.getCurrentXDUser() == null -> callback.onFailure("not signed in")
            else -> callback.onSuccess()
        }
    }

    fun getUserStatusChangeCallback(): XDGUserStatusChangeCallback = object : XDGUserStatusChangeCallback {
        override fun userStatusChange(userStatus: Int, message: String) {
            TDSLogger.i("user status $userStatus: $message")
        }
    }
}
