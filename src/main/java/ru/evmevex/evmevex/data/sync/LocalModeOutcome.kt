package ru.evmevex.evmevex.data.sync

/**
 * Outcome of a single local-mode convergence pass.
 */
sealed interface LocalModeOutcome {
    /** Ordinary cloud refresh. */
    data object CloudUpdated : LocalModeOutcome

    /** Local Wifi mode but the local server is not pinned. */
    data object LocalNoPin : LocalModeOutcome

    /**
     * Local Wifi mode, server pinned until [expiresAtMs] (epoch ms). [dataStale] = true when the
     * shown data may lag.
     */
    data class PinnedUntil(val expiresAtMs: Long, val dataStale: Boolean = false) : LocalModeOutcome

    /** Local Wifi mode, local server unreachable. */
    data object LocalUnreachable : LocalModeOutcome

    /** No race to sync against. */
    data object NoRace : LocalModeOutcome

    /** Offline: nothing updated, cached state kept. */
    data object Offline : LocalModeOutcome
}
