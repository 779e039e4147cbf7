/*
 * QQ share param adding video, link (url, title, summary, thumb uri) and scene fields to the base
 * fields. The Builder collects them through chained setters, and build() passes it to the private
 * constructor, whose vals copy each value once, so later builder changes do not reach a built
 * param.
 */
package com.xd.sharing.mix.impl.qq

import com.xd.sharing.mix.base.AbsShareParam

/**
 * QQ 分享参数：sceneType 0 为 QQ 会话，其他为 QQ 空间
 */
class QQShareParam private constructor(builder: Builder) :
    AbsShareParam<QQShareParam, QQShareParam.Builder>(builder) {

    val videoUrl: String? = builder.videoUrl
    val linkUrl: String? = builder.linkUrl
    val linkTitle: String? = builder.linkTitle
    val linkSummary: String? = builder.linkSummary
    val linkThumbUri: String? = builder.linkThumbUri
    /**
     * Taken from the builder's default of 0 when setSceneType is never called, so an unset scene
     * shares to a QQ chat; any other value, such as 1 or -1, selects QQ Zone.
     */
    val sceneType: Int = builder.sceneType

    class Builder : AbsShareParam.Builder<QQShareParam, Builder>() {
        internal var videoUrl: String? = null
        internal var linkUrl: String? = null
        internal var linkTitle: String? = null
        internal var linkSummary: String? = null
        internal var linkThumbUri: String? = null
        /**
         * Defaults to 0, the QQ chat scene.
         */
        internal var sceneType: Int = 0

        fun setVideoUrl(videoUrl: String?): Builder {
            this.videoUrl = videoUrl
            return this
        }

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
         * Copies all six QQ fields, including sceneType, from a non-null model before the base
         * readFrom copies the shared fields. A null model skips the block and keeps the current
         * values, including sceneType 0 on a fresh builder.
         */
        override fun readFrom(model: QQShareParam?): Builder {
            model?.let {
                setVideoUrl(it.videoUrl)
                setLinkUrl(it.linkUrl)
                setLinkTitle(it.linkTitle)
                setLinkSummary(it.linkSummary)
                setLinkThumbUri(it.linkThumbUri)
                setSceneType(it.sceneType)
            }
            return super.readFrom(model)
        }

        override fun build(): QQShareParam = QQShareParam(this)
    }
}
