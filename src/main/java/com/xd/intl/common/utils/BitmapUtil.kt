package com.xd.intl.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.Callback
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Images for the share SDKs: cache files, size-bounded bitmaps and thumbnails (longer side at
 * most [THUMB_SIZE] px, within WeChat's thumbnail limit). Undecodable input gives null.
 */
object BitmapUtil {
    private const val THUMB_SIZE = 150

    /**
     * Writes image bytes to a new file in the cache folder off the main thread, then calls back on
     * the main thread with its path, or with an error when the bytes are not an image.
     */
    @JvmStatic
    fun saveImageDataInCache(context: Context, data: ByteArray?, callback: Callback<String>) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                data?.let { BitmapFactory.decodeByteArray(it, 0, it.size, options) }
                if (data == null || options.outWidth <= 0) throw IllegalArgumentException("not an image")
                val dir = File(context.cacheDir, "xdshare").apply { mkdirs() }
                val file = File(dir, "share_${System.currentTimeMillis()}.${options.outMimeType?.substringAfter('/') ?: "png"}")
                file.writeBytes(data)
                main.post { callback.onCallback(file.absolutePath, null) }
            } catch (e: Exception) {
                TDSLogger.w("saveImageDataInCache error: ${e.message}")
                main.post { callback.onCallback(null, XDGError(-1, e.message)) }
            }
        }.start()
    }

    /** JPEG bytes of the thumbnail of the image at [path]. */
    @JvmStatic
    fun bmpToByteArray(path: String?, recycle: Boolean): ByteArray? =
        getThumbBitmap(path)?.let { bmpToByteArray(it, recycle) }

    /** JPEG bytes of [bitmap], recycled afterwards when [recycle] is set. */
    @JvmStatic
    fun bmpToByteArray(bitmap: Bitmap, recycle: Boolean): ByteArray {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
        if (recycle) bitmap.recycle()
        return out.toByteArray()
    }

    /** The image, scaled down until it encodes to at most [maxKb] KB. */
    @JvmStatic
    fun compressBitmap(data: ByteArray?, maxKb: Int): Bitmap? =
        data?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }?.let { shrink(it, maxKb) }

    @JvmStatic
    fun compressBitmap(path: String?, maxKb: Int): Bitmap? =
        path?.let { BitmapFactory.decodeFile(it) }?.let { shrink(it, maxKb) }

    /** A new bitmap; [bitmap] itself is left as it is. */
    @JvmStatic
    fun getThumbBitmap(bitmap: Bitmap?): Bitmap? {
        bitmap ?: return null
        val scale = minOf(1f, THUMB_SIZE.toFloat() / maxOf(bitmap.width, bitmap.height))
        if (scale == 1f) return bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false)
        return Bitmap.createScaledBitmap(
            bitmap, maxOf(1, (bitmap.width * scale).toInt()), maxOf(1, (bitmap.height * scale).toInt()), true
        )
    }

    @JvmStatic
    fun getThumbBitmap(data: ByteArray?): Bitmap? =
        data?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }?.let { thumbAndRecycle(it) }

    @JvmStatic
    fun getThumbBitmap(path: String?): Bitmap? =
        path?.let { BitmapFactory.decodeFile(it) }?.let { thumbAndRecycle(it) }

    private fun thumbAndRecycle(bitmap: Bitmap): Bitmap? = getThumbBitmap(bitmap).also { bitmap.recycle() }

    /** Each step keeps three quarters of the sides; every bitmap left behind is recycled. */
    private fun shrink(bitmap: Bitmap, maxKb: Int): Bitmap {
        var result = bitmap
        while ((result.width > 1 || result.height > 1) && jpegSize(result) > maxKb * 1024) {
            val smaller = Bitmap.createScaledBitmap(
                result, maxOf(1, result.width * 3 / 4), maxOf(1, result.height * 3 / 4), true
            )
            result.recycle()
            result = smaller
        }
        return result
    }

    private fun jpegSize(bitmap: Bitmap): Int =
        ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.size()
}
