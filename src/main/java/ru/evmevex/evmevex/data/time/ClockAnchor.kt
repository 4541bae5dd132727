package ru.evmevex.evmevex.data.time

/** An association between a trusted server time and a point on the device clock. */
data class ClockAnchor(
    val serverEpochMs: Long,
    val anchorElapsedMs: Long,
    val capturedWallMs: Long,
    /** Boot count at capture; null when unknown. */
    val bootCount: Int?,
)
