package ru.evmevex.evmevex.data

/**
 * Result of unlocking a hidden label from a scanned tag.
 *
 * - [Revealed] — [checkpointId] is the scanned checkpoint; [checkpointIds] are the
 *   checkpoints to reveal.
 * - [IdentityOnly] — the tag maps to [checkpointId], but nothing more is revealed.
 * - [Unknown] — the tag does not map to a known checkpoint.
 * - [Failed] — the unlock could not be completed; [reason] says why.
 */
sealed interface UnlockOutcome {
    /**
     * Carries both the scanned checkpoint and the list to reveal, so a caller can tell which tag
     * was read apart from what it unlocks.
     */
    data class Revealed(
        val checkpointId: Int,
        val checkpointIds: List<Int>,
    ) : UnlockOutcome

    data class IdentityOnly(val checkpointId: Int) : UnlockOutcome

    data object Unknown : UnlockOutcome

    /**
     * Outcome of an unlock that did not complete, as opposed to a tag that maps to no checkpoint.
     */
    data class Failed(val reason: String) : UnlockOutcome
}
