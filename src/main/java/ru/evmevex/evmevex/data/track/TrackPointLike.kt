package ru.evmevex.evmevex.data.track

/** Common read contract for a GPS track point. */
interface TrackPointLike {
    /**
     * Nullable trustedMs sits beside wallMs, so a point may lack a trusted time and keep only the
     * wall clock.
     */
    val id: String
    val lat: Double
    val lon: Double
    val accuracy: Float
    val wallMs: Long
    val trustedMs: Long?

    val bootCount: Int?
    /** Device monotonic capture instant. */
    val elapsedRealtimeAt: Long
}
