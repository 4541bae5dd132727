/*
 * Writes captured image bytes as a downscaled JPEG for a mark, then reports the result to the UI
 * on the main thread.
 */
package ru.evmevex.evmevex.ui.photo

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.evmevex.evmevex.data.ScanFeedbackPlayer
import ru.evmevex.evmevex.data.marks.PhotoStorage

internal suspend fun saveCapturedPhoto(
    filesDir: File,
    markId: String,
    bytes: ByteArray,
    rotation: Int,
    frames: SnapshotStateList<String>,
    scanFeedback: ScanFeedbackPlayer,
    isCapturing: MutableState<Boolean>,
) {
    try {
        // The write runs on the caller's dispatcher; a null path is handled downstream as a failed
        // save.
        val rel = PhotoStorage.writeDownscaledJpeg(filesDir, markId, bytes, rotation)
        withContext(Dispatchers.Main) { addFrameAndFeedback(rel, frames, scanFeedback) }
    } finally {
        // Placed in finally so the capturing flag is cleared even when the write throws.
        withContext(Dispatchers.Main) { resetCapturingState(isCapturing) }
    }
}
