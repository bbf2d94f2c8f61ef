/*
 * Decodes a prefix of a byte array into a Bitmap and turns BitmapFactory's null result into an
 * IOException subtype.
 */
package image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import media.ImageDecodeException

object BitmapDecoder {
    /** Decodes the first [length] bytes of [data]; throws [ImageDecodeException] when they are no image. */
    @Throws(ImageDecodeException::class)
    fun decode(data: ByteArray, length: Int): Bitmap =
        BitmapFactory.decodeByteArray(data, 0, length) ?: throw ImageDecodeException("Could not decode image data")
}
