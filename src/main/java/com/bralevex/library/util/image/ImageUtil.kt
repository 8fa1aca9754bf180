package com.bralevex.library.util.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.bralevex.library.log.LogUtil

import java.io.ByteArrayOutputStream

object ImageUtil {
    // Draws the vector drawable resource into an ARGB_8888 bitmap
    fun getBitmap(context: Context, vectorDrawableId: Int): Bitmap? {
        // Returns null when the drawable cannot be created from the resource id.
        val vectorDrawable = VectorDrawableCompat.create(context.resources, vectorDrawableId, null) ?: return null
        // The drawable must report a positive intrinsic size, because createBitmap rejects zero or
        // negative dimensions.
        val bitmap = Bitmap.createBitmap(vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        vectorDrawable.setBounds(0, 0, canvas.width, canvas.height)
        vectorDrawable.draw(canvas)
        return bitmap
    }


    /**
     * Compresses the bitmap as JPEG, lowering the quality until the result fits in maxSize bytes.
     * The bitmap is recycled afterwards.
     *
     * @param oriBitmap source bitmap
     * @param maxSize maximum size in bytes
     * @return compressed bytes, empty if they do not fit or compression fails
     */
    fun getBitmapAfterCompress(oriBitmap: Bitmap, maxSize: Long): ByteArray {
        var bos: ByteArrayOutputStream? = null
        var byteArray = ByteArray(0)
        try {
            bos = ByteArrayOutputStream()
            var options = 100
            oriBitmap.compress(Bitmap.CompressFormat.JPEG, options, bos)
            while (bos.toByteArray().size > maxSize) {
                // Quality steps through 100, 84, 68, 52, 36, 20 and 4. The next value, -12, stops
                // the loop with an emptied stream, so the result is an empty array.
                options -= 16
                // The stream is cleared so each attempt replaces the previous output instead of
                // being appended to it.
                bos.reset()
                if (options <= 0) {
                    break
                }
                oriBitmap.compress(Bitmap.CompressFormat.JPEG, options, bos)
            }
            byteArray = bos.toByteArray()
        } catch (error: OutOfMemoryError) {
        } catch (throwable: Throwable) {
        } finally {
            // The bitmap is recycled even on failure, so callers must not draw it after this call.
            oriBitmap.recycle()
            try {
                bos?.close()
            } catch (e: Exception) {
                LogUtil.e(e)
            }
        }
        return byteArray
    }
}
