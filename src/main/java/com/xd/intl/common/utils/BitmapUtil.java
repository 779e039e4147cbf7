package com.xd.intl.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap helpers for the share modules.
 */
public class BitmapUtil {
    /** Longest side of a share thumbnail, in pixels (WeChat takes thumbs up to 32 KB). */
    private static final int MAX_THUMB_SIZE = 150;

    /** The image at path scaled to fit MAX_THUMB_SIZE, or null when it cannot be decoded. */
    public static Bitmap getThumbBitmap(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, (float) MAX_THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (thumb != bitmap) {
            bitmap.recycle();
        }
        return thumb;
    }
}
