/*
 * Pairs each upload-count emission with the TrackScope given at construction and publishes that
 * pair as produced state, keyed by scope rather than race id.
 */
package ru.evmevex.evmevex

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector
import ru.evmevex.evmevex.data.db.TrackScope
import ru.evmevex.evmevex.data.db.UploadCounts

internal class UploadStatusCollector(
    private val scope: ProduceStateScope<Pair<TrackScope, UploadCounts>>,
    private val trackScope: TrackScope,
) : FlowCollector<UploadCounts> {
    override suspend fun emit(value: UploadCounts) { scope.value = trackScope to value }
}
