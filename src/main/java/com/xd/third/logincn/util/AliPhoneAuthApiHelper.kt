package com.xd.third.logincn.util

import android.content.Context
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.AuthUIControlClickListener
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.XDConfigManager
import com.xd.third.logincn.R
import org.json.JSONObject

/**
 * Wraps the Ali one-key sign-in SDK: the env check, the sign-in page with the custom title bar,
 * the close and switch controls and one box per asked permission, the token call and the page's
 * exit. Nothing works before [init].
 */
class AliPhoneAuthApiHelper private constructor() {
    private var authHelper: PhoneNumberAuthHelper? = null
    private val permissionBoxes = linkedMapOf<String, CheckBox>()

    fun init(context: Context) {
        authHelper = PhoneNumberAuthHelper.getInstance(context)
    }

    /** False before [init], and while the device has no SIM card or network for the gateway. */
    val isEnvAvailable: Boolean
        get() = authHelper?.checkEnvAvailable() == true

    val envDisableExtras: String?
        get() = extras(CODE_ENV_UNAVAILABLE, "One Key Sign In is unavailable.")

    /** The permissions whose box is still ticked on the page. */
    val selectedPermissionsArray: Array<String>?
        get() = permissionBoxes.filterValues { it.isChecked }.keys.toTypedArray()

    /**
     * A tap on the close or a switch control goes to [listener] and then quits the page; every
     * other tap only goes to [listener].
     */
    fun configLoginPageUI(
        context: Context,
        permissions: Array<out String>?,
        listener: AuthUIControlClickListener
    ) {
        val helper = authHelper ?: return
        helper.removeAuthRegisterViewConfig()
        val actionBar = LayoutInflater.from(context).inflate(R.layout.custom_phone_sign_in_action_bar, null)
        actionBar.findViewById<ImageView>(R.id.iv_logo).setImageDrawable(context.applicationInfo.loadIcon(context.packageManager))
        actionBar.findViewById<TextView>(R.id.tv_phone_sign_in_title).text = Res.getStringValue(context, "tds_one_key_sign_in_title")
        helper.addAuthRegistViewConfig("custom_action_bar", actionBar)
        helper.addAuthRegistViewConfig(ID_CLOSE, ImageView(context).apply {
            setImageResource(com.xd.intl.common.R.drawable.tds_icon_close)
        })
        helper.addAuthRegistViewConfig(ID_PHONE_SWITCH, ImageView(context).apply {
            setImageResource(R.drawable.selector_icon_one_key_switch_phone_button)
        })
        helper.addAuthRegistViewConfig(ID_EMAIL_SWITCH, TextView(context).apply {
            text = Res.getStringValue(context, "tds_email_sign_in")
        })
        permissionBoxes.clear()
        permissions?.forEachIndexed { index, permission ->
            val box = CheckBox(context).apply {
                text = permission
                isChecked = true
            }
            permissionBoxes[permission] = box
            helper.addAuthRegistViewConfig("custom_cb_permission_$index", box)
        }
        helper.setUIClickListener { code, ctx, jsonString ->
            listener.onClick(code, ctx, jsonString)
            if (code == ID_CLOSE || code == ID_PHONE_SWITCH || code == ID_EMAIL_SWITCH) {
                quitOneKeyLoginPage()
            }
        }
        // The protocol links open CustomProtocolWebActivity through its intent filter.
        val uiConfig = AuthUIConfig(PROTOCOL_ACTION)
        val agreementUrl = XDConfigManager.getInstance().xdConfig?.agreementUrl
        if (!agreementUrl.isNullOrEmpty()) {
            uiConfig.addPrivacy(Res.getStringValue(context, "tds_agreement_link") ?: agreementUrl, agreementUrl)
        }
        helper.setAuthUIConfig(uiConfig)
    }

    /** Opens the sign-in page; its results go to [listener]. */
    fun getLoginToken(context: Context, listener: TokenResultListener) {
        authHelper?.setAuthListener(listener)
        authHelper?.getLoginToken(context)
    }

    fun quitOneKeyLoginPage() {
        authHelper?.quitLoginPage()
    }

    fun hideLoginLoading() {
        authHelper?.hideLoginLoading()
    }

    companion object {
        private const val PROTOCOL_ACTION = "com.xd.third.logincn.action.PROTOCOL"
        private const val ID_CLOSE = "custom_iv_close"
        private const val ID_PHONE_SWITCH = "custom_iv_phone_switch"
        private const val ID_EMAIL_SWITCH = "custom_tv_email_switch"
        private const val CODE_ENV_UNAVAILABLE = "-1"
        private const val CODE_UNKNOWN = "-2"

        private val INSTANCE by lazy { AliPhoneAuthApiHelper() }

        @JvmStatic
        fun getInstance(): AliPhoneAuthApiHelper = INSTANCE

        /** The SDK result [msg] as {"code", "msg"}; a [msg] that is no result keeps code -2 and the raw text. */
        @JvmStatic
        fun parseErrorTokenRetExtras(msg: String?): String? = try {
            val ret = TokenRet.fromJson(msg)
            extras(ret.code, ret.msg)
        } catch (e: Exception) {
            extras(CODE_UNKNOWN, msg)
        }

        private fun extras(code: String?, msg: String?): String =
            JSONObject().put("code", code).put("msg", msg).toString()
    }
}
