package com.xd.intl.common.utils

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object FileUtils {
    @JvmStatic
    fun isContentScheme(uri: Uri): Boolean = "content" == uri.scheme

    @JvmStatic
    fun isFileScheme(uri: Uri): Boolean = "file" == uri.scheme

    /**
     * The local path a file Uri names, or the MediaStore path of a content Uri; null for any other
     * Uri (a bare path included) and for a content Uri with no path behind it.
     */
    @JvmStatic
    fun getMatchedPath(context: Context, uri: Uri): String? {
        if (isFileScheme(uri)) {
            return uri.path
        }
        if (!isContentScheme(uri)) {
            return null
        }
        return context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            val index = it.getColumnIndex(MediaStore.MediaColumns.DATA)
            if (index >= 0 && it.moveToFirst()) it.getString(index) else null
        }
    }

    /** The MediaStore image Uri of the file at [filePath], or null when MediaStore does not hold it. */
    @JvmStatic
    fun getImageContentUriByFilePath(context: Context, filePath: String?): Uri? {
        if (filePath.isNullOrEmpty()) {
            return null
        }
        val table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        return context.contentResolver.query(
            table, arrayOf(MediaStore.MediaColumns._ID), MediaStore.MediaColumns.DATA + "=?", arrayOf(filePath), null
        )?.use {
            if (it.moveToFirst()) ContentUris.withAppendedId(table, it.getLong(0)) else null
        }
    }
}
