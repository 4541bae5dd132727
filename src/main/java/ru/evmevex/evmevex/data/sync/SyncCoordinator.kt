package ru.evmevex.evmevex.data.sync

import ru.evmevex.evmevex.data.RefreshResult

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
