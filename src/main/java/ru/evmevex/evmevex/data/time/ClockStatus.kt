package ru.evmevex.evmevex.data.time

/**
 * Result of checking the device clock against trusted time.
 */
sealed interface ClockStatus {
    data object Ok : ClockStatus
    /** No trusted sync has been done; we are on the raw, possibly-wrong device clock. */
    data object NoSync : ClockStatus
    /** Device wall clock disagrees with the trusted clock by [skewMs]. */
    data class Skewed(val skewMs: Long) : ClockStatus
}
