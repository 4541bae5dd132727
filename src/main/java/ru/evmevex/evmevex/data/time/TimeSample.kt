package ru.evmevex.evmevex.data.time

/**
 * Readings taken at one instant, so wall and monotonic clocks can be compared.
 */
data class TimeSample(
    /** Device wall clock (epoch ms) at the moment of the check. */
    val wallMs: Long,
    /** Monotonic clock (ms) at the moment of the check. */
    val elapsedMs: Long,
    /** Trusted event time (epoch ms), or null if never synced with the server. */
    val trustedMs: Long?,
    /** Current boot count. Null when unknown. */
    val bootCount: Int?,
)
