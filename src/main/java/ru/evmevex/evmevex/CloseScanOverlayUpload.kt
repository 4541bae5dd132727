package ru.evmevex.evmevex

import ru.evmevex.evmevex.data.MarkRepository

/**
 * Uploads the team's pending marks when the scan overlay is closed.
 */
internal suspend fun closeScanOverlayUpload(
    markRepo: MarkRepository,
    raceId: Int,
    teamId: Int,
) {
    // Runs regardless of whether anything was scanned; an empty pending set is passed through as
    // is.
    markRepo.uploadPending(raceId, teamId)
}
