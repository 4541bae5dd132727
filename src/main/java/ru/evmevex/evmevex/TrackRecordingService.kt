package ru.evmevex.evmevex

/**
 * Next segment id for a track recording. A fresh id is minted when there is no current id
 * or after a teardown; otherwise the current id is reused.
 */
fun nextSegmentId(current: String?, wasTearingDown: Boolean, mint: () -> String): String =
    if (wasTearingDown || current == null) mint() else current

/**
 * Ten minutes: 10 × 60,000 ms = 600,000 ms. Kept in the same elapsed-millisecond units that
 * shouldLiveUpload compares, so after an upload at 0, the next passes at 600,000.
 */
const val LIVE_UPLOAD_MIN_INTERVAL_MS = 10 * 60_000L

/**
 * Live-upload cadence gate: true when at least [minIntervalMs] has elapsed since the last
 * live upload. [lastUploadElapsed] null = nothing sent yet → fire now.
 */
fun shouldLiveUpload(nowElapsed: Long, lastUploadElapsed: Long?, minIntervalMs: Long): Boolean =
    lastUploadElapsed == null || nowElapsed - lastUploadElapsed >= minIntervalMs
