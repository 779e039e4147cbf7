/*
 * Serves as the base for share parameters built with a self-typed builder. Subclasses pass in
 * their own model and builder types, so the setters return the concrete builder for chaining. The
 * protected constructors fill the three shared fields from either a builder or a Parcel. Only the
 * text and image URL are written to a Parcel, so image data comes back null after parceling.
 */
package com.xd.sharing.mix.base

import android.os.Parcel

/**
 * 分享的参数
 */
abstract class AbsShareParam<MODEL : AbsShareParam<MODEL, BUILDER>, BUILDER : AbsShareParam.Builder<MODEL, BUILDER>> :
    ISharePlatformParam {

    val contentText: String?
    val imageUrl: String?
    val imageData: ByteArray?

    abstract class Builder<MODEL : AbsShareParam<MODEL, BUILDER>, BUILDER : Builder<MODEL, BUILDER>> :
        ShareParamBuilder<MODEL, BUILDER> {

        internal var contentText: String? = null
        internal var imageUrl: String? = null
        internal var imageData: ByteArray? = null

        fun setContentText(contentText: String?): BUILDER {
            this.contentText = contentText
            // This unchecked cast holds only when the subclass's builder really is the BUILDER
            // type it declares.
            return this as BUILDER
        }

        fun setImageUrl(imageUrl: String?): BUILDER {
            this.imageUrl = imageUrl
            return this as BUILDER
        }

        fun setImageData(imageData: ByteArray?): BUILDER {
            this.imageData = imageData
            return this as BUILDER
        }

        override fun readFrom(model: MODEL?): BUILDER {
            // Inside run, the bare names read the model's properties while the setters act on this
            // builder. A null model returns the builder unchanged.
            return (model?.run {
                setContentText(contentText)
                    .setImageUrl(imageUrl)
                    .setImageData(imageData)
            } ?: this) as BUILDER
        }
    }

    protected constructor(builder: Builder<MODEL, BUILDER>) {
        contentText = builder.contentText
        imageUrl = builder.imageUrl
        imageData = builder.imageData
    }

    /**
     * Reads the strings in the same order that writeToParcel writes them, so any subclass
     * extending the parcel has to keep that order.
     */
    protected constructor(source: Parcel) {
        contentText = source.readString()
        imageUrl = source.readString()
        imageData = null
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(contentText)
        dest.writeString(imageUrl)
    }

    override fun describeContents(): Int {
        return 0
    }
}
