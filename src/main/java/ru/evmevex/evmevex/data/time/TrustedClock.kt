package ru.evmevex.evmevex.data.time

/**
 * A trusted time reading plus the OS-tick reading that anchors it and the countdown deadline
 * derived from both.
 */
data class TrustedClock(
    val unixMillis: Long,
    val elapsedRealtime: Long,
    val raceStartUnixMillis: Long,
    val durationHours: Int,
    val earlyToleranceSec: Int,
    /**
     * elapsedRealtime at which the tolerance window closes. Stored in OS-tick space (not unix-time
     * space) so the deadline doesn't shift when the system wall clock is adjusted mid-countdown.
     */
    val graceEndElapsed: Long,
)

/** More than 60s of disagreement between the device clock and trusted time counts as clock skew. */
const val SKEW_THRESHOLD_MS = 60_000L
