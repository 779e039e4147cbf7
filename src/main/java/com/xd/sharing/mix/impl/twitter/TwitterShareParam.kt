/*
 * Twitter share param adding a link url to the base text and image fields; the Builder sets it and
 * build() copies it through the private constructor.
 */
package com.xd.sharing.mix.impl.twitter

import com.xd.sharing.mix.base.AbsShareParam

/**
 * Twitter 分享参数：文字、链接与图片（imageUrl 或 imageData）
 */
class TwitterShareParam private constructor(builder: Builder) :
    AbsShareParam<TwitterShareParam, TwitterShareParam.Builder>(builder) {

    val linkUrl: String? = builder.linkUrl

    class Builder : AbsShareParam.Builder<TwitterShareParam, Builder>() {
        internal var linkUrl: String? = null

        fun setLinkUrl(linkUrl: String?): Builder {
            this.linkUrl = linkUrl
            return this
        }

        /**
         * Copies linkUrl from a non-null model, then defers to the base readFrom for the shared
         * fields.
         */
        override fun readFrom(model: TwitterShareParam?): Builder {
            model?.let {
                setLinkUrl(it.linkUrl)
            }
            return super.readFrom(model)
        }

        override fun build(): TwitterShareParam = TwitterShareParam(this)
    }
}
