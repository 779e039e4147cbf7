/*
 * Helpers for shared photo storage: getDCIMPath returns the public DCIM folder path, and
 * saveImageToGallery writes JPEG bytes through MediaStore.
 */
package com.xd.xdt;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.OutputStream;

public class MediaStoreHelper {

    public static String getDCIMPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    }

    public static void saveImageToGallery(Context context, byte[] imageData, String fileName) {
        // On versions before Android 10 the method does nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            // IS_PENDING 1 keeps the new entry hidden from other apps until the bytes are written
            // and the flag is reset to 0 below.
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
            // insert returns the content URI of the new row, which the output stream and the later
            // update both address.
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            try {
                try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    out.write(imageData);
                }
                contentValues.clear();
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                context.getContentResolver().update(uri, contentValues, null, null);
            } catch (Exception e) {
                Log.e("Unity", "Failed to write data: " + e.getMessage());
                // The pending entry is removed, so no half-written image stays in the gallery.
                if (uri != null) {
                    context.getContentResolver().delete(uri, null, null);
                }
            }
        }

    }
}
