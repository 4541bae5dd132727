package ru.evmevex.evmevex.data.track

/**
 * Source of one-shot location fixes; each call asks for a new reading rather than subscribing to
 * updates.
 */
interface CurrentLocationProvider {

    /**
     * A single fresh fix requested on demand. Returns null if no fix arrives by the timeout.
     */
    suspend fun current(timeoutMs: Long = 8_000L): RawFix?
}

/**
 * Fixes older than this, ten seconds, count as stale.
 */
const val MAX_FIX_AGE_MS = 10_000L
