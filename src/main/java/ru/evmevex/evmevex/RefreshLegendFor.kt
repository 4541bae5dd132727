package ru.evmevex.evmevex

import ru.evmevex.evmevex.data.LegendRepository
import ru.evmevex.evmevex.data.SyncSource

/**
 * Refreshes the legend of a race from the given source.
 */
internal suspend fun refreshLegendFor(
    legendRepo: LegendRepository,
    raceId: Int,
    source: SyncSource,
) {
    // Any result from refreshLegend is dropped, unlike refreshLegendForSource, which returns it.
    legendRepo.refreshLegend(raceId, source)
}
