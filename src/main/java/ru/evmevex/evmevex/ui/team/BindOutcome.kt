package ru.evmevex.evmevex.ui.team

/**
 * Result of checking a chip-read participantNumber against the selected team's pool.
 */
sealed interface BindOutcome {
    /** participantNumber can be bound. */
    data class ReadyToBind(val participantNumber: Int) : BindOutcome

    /** participantNumber already occupies the target slot. */
    data class AlreadyOnThisSlot(val participantNumber: Int) : BindOutcome

    /** participantNumber is already bound to a different slot. */
    data class AlreadyBound(val otherSlot: SlotKey, val participantNumber: Int) : BindOutcome

    /** participantNumber is not in the selected team's pool. */
    object NotInPool : BindOutcome
}
