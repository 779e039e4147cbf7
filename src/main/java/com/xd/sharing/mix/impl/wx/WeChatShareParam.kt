/*
 * WeChat share param adding link url, title, summary, thumb uri and scene to the base fields.
 * Setters on the Builder chain, and build() passes the builder to the private constructor, whose
 * vals read each value once.
 */
package com.xd.sharing.mix.impl.wx

import com.xd.sharing.mix.base.AbsShareParam

/**
 * 微信分享参数：sceneType 1 为朋友圈，其他为会话
 */
class WeChatShareParam private constructor(builder: Builder) :
    AbsShareParam<WeChatShareParam, WeChatShareParam.Builder>(builder) {

    val linkUrl: String? = builder.linkUrl
    val linkTitle: String? = builder.linkTitle
    val linkSummary: String? = builder.linkSummary
    val linkThumbUri: String? = builder.linkThumbUri
    /**
     * Builder default 0 means a chat share. The codes differ from QQShareParam: there 0 is chat
     * and other values QQ Zone, here only 1 is Moments and 0, 2 or -1 all mean chat.
     */
    val sceneType: Int = builder.sceneType

    class Builder : AbsShareParam.Builder<WeChatShareParam, Builder>() {
        internal var linkUrl: String? = null
        internal var linkTitle: String? = null
        internal var linkSummary: String? = null
        internal var linkThumbUri: String? = null
        internal var sceneType: Int = 0

        fun setLinkUrl(linkUrl: String?): Builder {
            this.linkUrl = linkUrl
            return this
        }

        fun setLinkTitle(linkTitle: String?): Builder {
            this.linkTitle = linkTitle
            return this
        }

        fun setLinkSummary(linkSummary: String?): Builder {
            this.linkSummary = linkSummary
            return this
        }

        fun setLinkThumbUri(linkThumbUri: String?): Builder {
            this.linkThumbUri = linkThumbUri
            return this
        }

        fun setSceneType(sceneType: Int): Builder {
            this.sceneType = sceneType
            return this
        }

        /**
         * Copies the five WeChat fields from a non-null model, then lets the base readFrom copy
         * the shared fields and return the builder; with a null model the current values,
         * sceneType included, stay.
         */
        override fun readFrom(model: WeChatShareParam?): Builder {
            model?.let {
                setLinkUrl(it.linkUrl)
                setLinkTitle(it.linkTitle)
                setLinkSummary(it.linkSummary)
                setLinkThumbUri(it.linkThumbUri)
                setSceneType(it.sceneType)
            }
            return super.readFrom(model)
        }

        override fun build(): WeChatShareParam = WeChatShareParam(this)
    }
}
