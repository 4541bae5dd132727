package ru.evmevex.evmevex.data

import kotlinx.coroutines.flow.FlowCollector
import ru.evmevex.evmevex.data.db.UploadCounts

/** Folds each received frame list into [UploadCounts] and passes it downstream. */
class PhotoFrameCountsCollector(private val downstream: FlowCollector<UploadCounts>) : FlowCollector<List<PendingFrame>> {
    override suspend fun emit(value: List<PendingFrame>) {
        // Every upstream list gives exactly one count, including an empty list.
        downstream.emit(foldPhotoFrameCounts(value))
    }
}
