/*
 * Adds a newly saved photo path to the shown frames and plays matching feedback.
 */
package ru.evmevex.evmevex.ui.photo

import androidx.compose.runtime.snapshots.SnapshotStateList
import ru.evmevex.evmevex.data.ScanFeedbackPlayer

internal suspend fun addFrameAndFeedback(
    rel: String?,
    frames: SnapshotStateList<String>,
    scanFeedback: ScanFeedbackPlayer,
) {
    // A null path means the save failed, so the frame list is left unchanged.
    if (rel != null) {
        frames.add(rel)
        scanFeedback.photoCaptureConfirm()
    } else {
        scanFeedback.failure()
    }
}
