package ru.evmevex.evmevex.data.track

/**
 * A normalized location fix with two time sources:
 * - [gpsTimeMs] is the GPS wall clock at capture.
 * - [elapsedRealtimeNanos] is the monotonic clock at capture.
 */
data class RawFix(
    val lat: Double,
    val lon: Double,
    val accuracy: Float,
    val altitude: Double?,
    val verticalAccuracyMeters: Float?,
    val gpsTimeMs: Long,
    val elapsedRealtimeNanos: Long,
)
