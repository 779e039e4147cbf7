package com.xd.intl.common

import com.xd.intl.common.entities.DouYinConfig
import com.xd.intl.common.entities.FacebookConfig
import com.xd.intl.common.entities.GDTConfig
import com.xd.intl.common.entities.QQConfig
import com.xd.intl.common.entities.TTConfig
import com.xd.intl.common.entities.TapSdkConfig
import com.xd.intl.common.entities.TwitterConfig
import com.xd.intl.common.entities.WeChatConfig
import com.xd.intl.common.entities.WeiBoConfig
import com.xd.intl.common.entities.XhsConfig

/**
 * SDK configuration: read from assets/XDConfig.json, or handed to XDGSDK.initWithConfig.
 */
class XDConfig {
    var clientId: String? = null
    var gameName: String? = null
    /** "CN" for the mainland build, anything else for the global one. */
    var regionType: String? = null
    /** Base url of the SDK's backend. */
    var serverUrl: String? = null
    var reportUrl: String? = null
    var agreementUrl: String? = null
    var webWhiteList: List<String>? = null
    var tapSdkConfig: TapSdkConfig? = null
    var gdtConfig: GDTConfig? = null
    var ttConfig: TTConfig? = null
    var qqConfig: QQConfig? = null
    var weChatConfig: WeChatConfig? = null
    var weiBoConfig: WeiBoConfig? = null
    var douYinConfig: DouYinConfig? = null
    var facebookConfig: FacebookConfig? = null
    var twitterConfig: TwitterConfig? = null
    var xhsConfig: XhsConfig? = null
}
