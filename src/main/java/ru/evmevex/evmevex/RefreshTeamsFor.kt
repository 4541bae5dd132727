package ru.evmevex.evmevex

import ru.evmevex.evmevex.data.SyncSource
import ru.evmevex.evmevex.data.TeamRepository

/**
 * Refreshes the teams of a race from the given source.
 */
internal suspend fun refreshTeamsFor(
    teamRepo: TeamRepository,
    raceId: Int,
    source: SyncSource,
) {
    // The refresh result, if any, is discarded; callers learn nothing of failure here.
    teamRepo.refreshTeams(raceId, source)
}
