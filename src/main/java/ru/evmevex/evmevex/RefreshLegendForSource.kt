package ru.evmevex.evmevex

import ru.evmevex.evmevex.data.LegendRepository
import ru.evmevex.evmevex.data.RefreshResult

/**
 * Refreshes the legend of a race from the sync source the coordinator picks for it.
 */
internal suspend fun refreshLegendForSource(
    legendRepo: LegendRepository,
    container: AppContainer,
    raceId: Int,
): RefreshResult {
    // The source is chosen per race, so two races may refresh from different sources.
    val source = container.syncCoordinator.sourceFor(raceId)
    return legendRepo.refreshLegend(raceId, source)
}
