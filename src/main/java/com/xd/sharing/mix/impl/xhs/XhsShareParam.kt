/*
 * XHS note param adding a note title and a video url to the base content and image fields. The
 * Builder sets them, and build() copies them through the private constructor. XhsShareImpl uses
 * title as the note title and treats imageUrl, cached image data or videoUrl as the media.
 */
package com.xd.sharing.mix.impl.xhs

import com.xd.sharing.mix.base.AbsShareParam

/**
 * 小红书笔记参数：标题、正文（contentText）、图片（imageUrl 或 imageData）与视频
 */
class XhsShareParam private constructor(builder: Builder) :
    AbsShareParam<XhsShareParam, XhsShareParam.Builder>(builder) {

    val title: String? = builder.title
    val videoUrl: String? = builder.videoUrl

    class Builder : AbsShareParam.Builder<XhsShareParam, Builder>() {
        internal var title: String? = null
        internal var videoUrl: String? = null

        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun setVideoUrl(videoUrl: String?): Builder {
            this.videoUrl = videoUrl
            return this
        }

        /**
         * Copies title and videoUrl from a non-null model, then lets the base readFrom copy the
         * shared fields.
         */
        override fun readFrom(model: XhsShareParam?): Builder {
            model?.let {
                setTitle(it.title)
                setVideoUrl(it.videoUrl)
            }
            return super.readFrom(model)
        }

        override fun build(): XhsShareParam = XhsShareParam(this)
    }
}
