/*
 * Captures a laid-out view into an ARGB_8888 bitmap and writes bitmaps into the shared pictures
 * collection through MediaStore; getViewBitmap's result can be passed to saveAlbum, which can also
 * free it.
 */
package com.zalbezo.gp.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View

object ImageSaveUtil {
    /** A bitmap of the view as drawn now; null when it has no size yet. */
    fun getViewBitmap(view: View): Bitmap? {
        if (view.width <= 0 || view.height <= 0) return null
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * Saves the bitmap to the picture album (MediaStore) and gives its Uri, null on failure;
     * [recycle] frees the bitmap afterwards.
     */
    fun saveAlbum(context: Context, bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int, recycle: Boolean): Uri? {
        // PNG and JPEG map directly; every other format, including the WEBP variants, gets the
        // name and type webp.
        val ext = when (format) {
            Bitmap.CompressFormat.PNG -> "png"
            Bitmap.CompressFormat.JPEG -> "jpg"
            else -> "webp"
        }
        val values = ContentValues()
        // The file name is the current epoch milliseconds plus the extension.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "${System.currentTimeMillis()}.$ext")
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/$ext")
        // RELATIVE_PATH exists only from API 29; earlier versions use the collection's default
        // folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }
        var uri: Uri? = null
        try {
            uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            if (uri != null) {
                context.contentResolver.openOutputStream(uri)?.use { bitmap.compress(format, quality, it) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure in insert or in writing gives null.
            uri = null
        }
        // Recycling happens on success and on failure alike, so the caller must not use the bitmap
        // after passing recycle true.
        if (recycle && !bitmap.isRecycled) bitmap.recycle()
        return uri
    }
}
