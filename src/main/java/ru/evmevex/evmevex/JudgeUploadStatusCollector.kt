/*
 * Tags each upload-count emission with the race id fixed at construction, so the produced pair
 * shows which race the counts belong to.
 */
package ru.evmevex.evmevex

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector
import ru.evmevex.evmevex.data.db.UploadCounts

internal class JudgeUploadStatusCollector(
    private val scope: ProduceStateScope<Pair<Int?, UploadCounts>>,
    private val raceId: Int?,
) : FlowCollector<UploadCounts> {
    override suspend fun emit(value: UploadCounts) { scope.value = raceId to value }
}
