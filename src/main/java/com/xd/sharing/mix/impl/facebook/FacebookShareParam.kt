/*
 * Facebook share param adding a video url, a link url and a link summary to the base fields.
 * Values go into the Builder through chained setters, and build() hands the builder to the private
 * constructor, which reads each field once.
 */
package com.xd.sharing.mix.impl.facebook

import com.xd.sharing.mix.base.AbsShareParam

/**
 * Facebook 分享参数：图片（imageUrl 或 imageData）、视频或链接，linkSummary 作为引用文字
 */
class FacebookShareParam private constructor(builder: Builder) :
    AbsShareParam<FacebookShareParam, FacebookShareParam.Builder>(builder) {

    /**
     * These vals are read from the builder only at construction, so setters called on the same
     * builder after build() do not change this param.
     */
    val videoUrl: String? = builder.videoUrl
    val linkUrl: String? = builder.linkUrl
    val linkSummary: String? = builder.linkSummary

    class Builder : AbsShareParam.Builder<FacebookShareParam, Builder>() {
        internal var videoUrl: String? = null
        internal var linkUrl: String? = null
        internal var linkSummary: String? = null

        fun setVideoUrl(videoUrl: String?): Builder {
            this.videoUrl = videoUrl
            return this
        }

        fun setLinkUrl(linkUrl: String?): Builder {
            this.linkUrl = linkUrl
            return this
        }

        fun setLinkSummary(linkSummary: String?): Builder {
            this.linkSummary = linkSummary
            return this
        }

        /**
         * Copies the three Facebook fields when model is non-null, then returns whatever the base
         * readFrom returns, which also copies the shared fields; a null model leaves these three
         * unchanged.
         */
        override fun readFrom(model: FacebookShareParam?): Builder {
            model?.let {
                setVideoUrl(it.videoUrl)
                setLinkUrl(it.linkUrl)
                setLinkSummary(it.linkSummary)
            }
            return super.readFrom(model)
        }

        override fun build(): FacebookShareParam = FacebookShareParam(this)
    }
}
