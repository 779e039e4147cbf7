package com.xd.intl.common.entities

import org.json.JSONObject

class TapSdkConfig {
    var tapDBConfig: TapDBConfig? = null
}

class TapDBConfig {
    var channel: String? = null

    /** Set at run time from the ad click id; not part of the file. */
    @Transient
    var deviceLoginProperties: JSONObject? = null
}

/** Tencent GDT ad attribution. */
class GDTConfig {
    var userActionSetId: String? = null
    var appSecretKey: String? = null
}

/** ByteDance AppLog ad attribution. */
class TTConfig {
    var appId: String? = null
    var appName: String? = null
    var channel: String? = null
}

class QQConfig {
    @JvmField
    var appId: String? = null
}

class WeChatConfig {
    @JvmField
    var appId: String? = null
}

class WeiBoConfig {
    /** The Weibo app key. */
    @JvmField
    var appId: String? = null
}

class DouYinConfig {
    /** The DouYin client key. */
    var appId: String? = null
}

class FacebookConfig {
    var appId: String? = null
    var clientToken: String? = null
}

class TwitterConfig {
    var consumerKey: String? = null
    var consumerSecret: String? = null
}

class XhsConfig {
    var appKey: String? = null
}
