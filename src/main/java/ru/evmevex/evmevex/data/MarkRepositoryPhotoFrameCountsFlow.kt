package ru.evmevex.evmevex.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import ru.evmevex.evmevex.data.db.UploadCounts

/** Maps each list of photo frames emitted upstream to its [UploadCounts]. */
class PhotoFrameCountsFlow(private val upstream: Flow<List<PendingFrame>>) : Flow<UploadCounts> {
    override suspend fun collect(collector: FlowCollector<UploadCounts>) {
        // Upstream is collected afresh on each collect, so every collector gets its own count
        // stream.
        upstream.collect(PhotoFrameCountsCollector(collector))
    }
}
