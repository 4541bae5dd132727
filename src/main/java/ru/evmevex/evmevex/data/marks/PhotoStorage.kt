/*
 * Decodes a captured frame, shrinks it so its longer side is at most 1600 px, rotates it, and
 * saves it as a JPEG at quality 85 under a folder for the mark with a random file name. The
 * returned relative path is the same form that deletePhoto takes.
 */
package ru.evmevex.evmevex.data.marks

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import java.io.File
import java.util.UUID

/** Photo frames of marks, as downscaled JPEGs under filesDir/photos/<markId>/. */
object PhotoStorage {
    private const val MAX_SIDE = 1600

    /** Writes the frame and gives its path relative to [filesDir]; null on failure. */
    fun writeDownscaledJpeg(filesDir: File, markId: String, bytes: ByteArray, rotation: Int): String? {
        val src = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return null
        // This never upscales. A 4000x3000 frame gets scale 0.4 and becomes 1600x1200, while a
        // 1200x900 frame keeps scale 1.
        val scale = minOf(1f, MAX_SIDE.toFloat() / maxOf(src.width, src.height))
        val m = Matrix().apply { postScale(scale, scale); postRotate(rotation.toFloat()) }
        val out = Bitmap.createBitmap(src, 0, 0, src.width, src.height, m, true)
        val rel = "photos/$markId/${UUID.randomUUID()}.jpg"
        val file = File(filesDir, rel)
        return try {
            file.parentFile?.mkdirs()
            // If compress reports false, the early return still leaves use, so the stream is
            // closed before null is returned.
            file.outputStream().use { if (!out.compress(Bitmap.CompressFormat.JPEG, 85, it)) return null }
            rel
        } catch (e: java.io.IOException) {
            null
        }
    }

    fun deletePhoto(filesDir: File, rel: String) {
        File(filesDir, rel).delete()
    }
}
