/*
 * Runs a one-key phone sign-in through AliPhoneAuthApiHelper and reports the outcome to an
 * IGetOneKeySignInTokenCallback. login checks the context and environment availability, shows a
 * loading toast, then configures the auth page's UI click handling and starts token retrieval.
 * Clicks on the page's custom controls become switch or cancel callbacks. The token listener's
 * success and failure messages are parsed as TokenRet and turned into a token result, a cancel, or
 * an error built from the raw message. The loading toast is dismissed as soon as either token
 * callback arrives.
 */
package com.xd.third.logincn.impl

import android.app.Activity
import android.content.Context

import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import com.xd.intl.account.callback.IGetOneKeySignInTokenCallback
import com.xd.intl.account.callback.SwitchType
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.common.widget.TDSToastManager
import com.xd.third.logincn.util.AliPhoneAuthApiHelper

import org.json.JSONException
import org.json.JSONObject

class AliOneKeySignInImpl(
    private val context: Context?,
    private val permissions: Array<out String>?,
    private val callback: IGetOneKeySignInTokenCallback
) {
    /**
     * A null context or an unavailable environment reports a null token at once, with either an
     * error message or the helper's envDisableExtras. The loading toast receives an Activity only
     * when the context is one.
     */
    fun login() {
        TDSLogger.i("[AuthorizationLogger] One Key Sign In")
        if (context == null) {
            TDSLogger.e("context is null.")
            callback.onTokenResult(null, "context is null.")
            return
        }
        if (AliPhoneAuthApiHelper.getInstance().isEnvAvailable) {
            TDSToastManager.instance().showLoading(if (context is Activity) context else null)
            openOneKeySignInPage(context)
        } else {
            TDSLogger.e("One Key Sign In is unavailable.")
            callback.onTokenResult(null, AliPhoneAuthApiHelper.getInstance().envDisableExtras)
        }
    }

    private fun openOneKeySignInPage(context: Context) {
        val instance = AliPhoneAuthApiHelper.getInstance()
        // The page UI and its click handler are set up first, then token retrieval starts. The
        // page's control clicks and the token results arrive through the two listeners here.
        instance.configLoginPageUI(context, permissions) { code, _, extras ->
            handleAliPhoneAuthUIControlClickEvent(code, extras)
        }
        instance.getLoginToken(context, object : TokenResultListener {
            override fun onTokenSuccess(msg: String?) {
                handleTokenSuccessResult(msg)
            }

            override fun onTokenFailed(msg: String?) {
                handleTokenFailedResult(msg)
            }
        })
    }

    private fun handleAliPhoneAuthUIControlClickEvent(
        code: String?,
        jsonStr: String?
    ) {
        // Null, empty or malformed extras fall back to an empty JSONObject. Malformed input is
        // logged as a warning rather than rethrown.
        val jsonObj: JSONObject? = try {
            jsonStr?.takeIf { it.isNotEmpty() }?.let { JSONObject(it) }
        } catch (e: JSONException) {
            TDSLogger.w("authUIControlClick jsonStr : $jsonStr, e: $e")
            null
        }
        val json = jsonObj ?: JSONObject()
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("handleAliPhoneAuthUIControlClickEvent --- $code")
        }
        // Only the three custom control ids change the flow: the phone and email icons request a
        // switch, and the close icon cancels. Of the numeric codes, only 700001 is logged, and
        // unknown codes are ignored.
        when (code) {
            "700001" -> {
                TDSLogger.i("code user switch")
            }
            "700002" -> {
            }
            "700003" -> {
            }
            "custom_iv_phone_switch" -> {
                callback.onLoginSwitch(SwitchType.Switch2Phone())
            }
            "custom_tv_email_switch" -> {
                callback.onLoginSwitch(SwitchType.Switch2Email())
            }
            "custom_iv_close" -> {
                callback.onLoginCancel()
            }
            else -> {}
        }
    }

    private fun handleTokenSuccessResult(msg: String?) {
        // 拉起授权页成功
        TDSToastManager.instance().dismiss()
        TDSLogger.i("getLoginToken success")
        try {
            val ret = TokenRet.fromJson(msg)
            // 600001 only marks the auth page as opened and logs the page start. 600000 carries
            // the token, which is passed along with the helper's selected permissions before the
            // page is quit. Other codes produce no callback here.
            when (ret.code) {
                "600001" -> {
                    TDSLogger.i("open login auth page success")
                    LoginLogger.getInstance().oneKeyLoginPage("start")
                }
                "600000" -> {
                    // SDK 获取 Token 成功
                    TDSLogger.i("get token success")
                    callback.onTokenResult(
                        ret.token, null, AliPhoneAuthApiHelper.getInstance().selectedPermissionsArray
                    )
                    AliPhoneAuthApiHelper.getInstance().quitOneKeyLoginPage()
                }
            }
        } catch (e: Exception) {
            // 请求token结果解析异常错误兜底
            TDSLogger.e("getLoginToken parse TokenRet error: ${e.message}")
            // If msg cannot be parsed, the caller still receives a null token, with extras built
            // from the raw message.
            callback.onTokenResult(
                null, AliPhoneAuthApiHelper.parseErrorTokenRetExtras(msg)
            )
        }
    }

    private fun handleTokenFailedResult(msg: String?) {
        // 拉起授权页失败
        TDSToastManager.instance().dismiss()
        TDSLogger.i("getLoginToken failed: $msg")

        // The helper's loading is hidden before parsing, so it is cleared whether or not the
        // message parses.
        AliPhoneAuthApiHelper.getInstance().hideLoginLoading()
        try {
            val ret = TokenRet.fromJson(msg)
            // 700000 is reported as a user cancel, and any other parsed code becomes a null token
            // with error extras. The page is quit in both cases. When parsing fails, the error is
            // reported but the page is not quit.
            if ("700000" == ret.code) {
                callback.onLoginCancel()
            } else {
                callback.onTokenResult(
                    null, AliPhoneAuthApiHelper.parseErrorTokenRetExtras(msg)
                )
            }
            // 销毁授权页
            AliPhoneAuthApiHelper.getInstance().quitOneKeyLoginPage()
        } catch (e: Exception) {
            TDSLogger.e("getLoginToken onTokenFailed parse TokenRet error: ${e.message}")
            callback.onTokenResult(
                null, AliPhoneAuthApiHelper.parseErrorTokenRetExtras(msg)
            )
        }
    }
}
