/*
 * DouYin share param with a video url added to the base image and text fields. The Builder gathers
 * values through chained setters and build() passes the builder to the private constructor, which
 * copies each value once.
 */
package com.xd.sharing.mix.impl.douyin

import com.xd.sharing.mix.base.AbsShareParam

/**
 * 抖音分享参数：图片（imageUrl 或 imageData）、视频，contentText 作为标题
 */
class DouYinShareParam private constructor(builder: Builder) :
    AbsShareParam<DouYinShareParam, DouYinShareParam.Builder>(builder) {

    val videoUrl: String? = builder.videoUrl

    class Builder : AbsShareParam.Builder<DouYinShareParam, Builder>() {
        internal var videoUrl: String? = null

        fun setVideoUrl(videoUrl: String?): Builder {
            this.videoUrl = videoUrl
            return this
        }

        /**
         * Copies videoUrl from model before the base builder copies its own fields; a null model
         * leaves videoUrl as it was.
         */
        override fun readFrom(model: DouYinShareParam?): Builder {
            model?.let {
                setVideoUrl(it.videoUrl)
            }
            return super.readFrom(model)
        }

        override fun build(): DouYinShareParam = DouYinShareParam(this)
    }
}
