package ru.evmevex.evmevex.ui.team

/** State of the bind sheet. */
sealed interface BindSheetState {
    /** Waiting for a chip scan. */
    object Waiting : BindSheetState

    /** The pool is not ready yet. */
    object PoolNotReady : BindSheetState

    /** The chip with [uid] is not part of the selected team's pool. */
    data class NotInPool(val uid: String) : BindSheetState

    /** The chip with [uid] is already bound to [participantNumber]. */
    data class AlreadyBound(val uid: String, val participantNumber: Int) : BindSheetState

    /** [participantNumber] was bound successfully. */
    data class Success(val participantNumber: Int) : BindSheetState
}
