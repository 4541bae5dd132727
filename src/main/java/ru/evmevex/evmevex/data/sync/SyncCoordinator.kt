package ru.evmevex.evmevex.data.sync

import kotlinx.coroutines.flow.first
import ru.evmevex.evmevex.data.LegendRepository
import ru.evmevex.evmevex.data.MemberTagsRepository
import ru.evmevex.evmevex.data.RefreshResult
import ru.evmevex.evmevex.data.SyncSource
import ru.evmevex.evmevex.data.TeamRepository
import ru.evmevex.evmevex.data.api.ApiClient
import ru.evmevex.evmevex.data.api.FetchResult

/**
 * Statuses the coordinator's fan-out counts as success rather than a failure.
 */
private val FAN_OUT_SUCCESS_RESULTS =
    setOf(RefreshResult.Updated, RefreshResult.NotModified, RefreshResult.Skipped)

/** Severity for roll-up: HttpError > Forbidden > Offline > Updated > NotModified > Skipped. */
private fun severity(result: RefreshResult): Int = when (result) {
    // Lowest rank, matching the empty-list default, so an empty list and a list of only Skipped
    // combine the same.
    RefreshResult.Skipped -> 0
    RefreshResult.NotModified -> 1
    RefreshResult.Updated -> 2
    // Every status outside the success set ranks above every success, so one failure outweighs any
    // number of successes.
    RefreshResult.Offline -> 3
    RefreshResult.Forbidden -> 4
    is RefreshResult.HttpError -> 5
}

/** Picks the single worst [RefreshResult] by [severity], for the combined fan-out outcome. */
fun combineRefreshResults(results: List<RefreshResult>): RefreshResult =
    results.maxByOrNull { severity(it) } ?: RefreshResult.Skipped

/**
 * Picks the source of each race's data and refreshes it. In local mode the local server is
 * pinned for a race until the time it gave; after that the cloud serves again.
 */
class SyncCoordinator(
    private val teamRepo: TeamRepository,
    private val legendRepo: LegendRepository,
    private val memberTagsRepo: MemberTagsRepository,
    private val api: (SyncSource) -> ApiClient?,
    private val now: () -> Long = System::currentTimeMillis,
) {
    /** Race id and epoch ms until which the local server serves it. */
    @Volatile var pin: Pair<Int, Long>? = null

    fun sourceFor(raceId: Int): SyncSource =
        pin?.takeIf { it.first == raceId && now() < it.second }?.let { SyncSource.Local } ?: SyncSource.Cloud

    suspend fun refreshAll(raceId: Int): RefreshResult {
        val source = sourceFor(raceId)
        return combineRefreshResults(
            listOf(
                teamRepo.refreshTeams(raceId, source),
                legendRepo.refreshLegend(raceId, source),
                memberTagsRepo.refreshMemberTags(raceId, source),
            ),
        )
    }

    suspend fun enterLocalMode(): LocalModeOutcome {
        val raceId = teamRepo.selectedTeam.first()?.raceId ?: return LocalModeOutcome.NoRace
        val local = api(SyncSource.Local) ?: return LocalModeOutcome.LocalUnreachable
        val answer = local.localMode(raceId)
        if (answer !is FetchResult.Fetched) return LocalModeOutcome.LocalUnreachable
        if (!answer.data.serves || answer.data.until <= now()) {
            pin = null
            refreshAll(raceId)
            return LocalModeOutcome.LocalNoPin
        }
        pin = raceId to answer.data.until
        val result = refreshAll(raceId)
        return LocalModeOutcome.PinnedUntil(answer.data.until, answer.data.stale || result !in FAN_OUT_SUCCESS_RESULTS)
    }

    suspend fun exitLocalMode(): LocalModeOutcome {
        pin = null
        val raceId = teamRepo.selectedTeam.first()?.raceId ?: return LocalModeOutcome.NoRace
        return if (refreshAll(raceId) == RefreshResult.Offline) LocalModeOutcome.Offline else LocalModeOutcome.CloudUpdated
    }
}
