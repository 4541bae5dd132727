package ru.evmevex.evmevex.ui.scan

/**
 * The outcome the screen shows for one read.
 */
sealed interface ScanEvent {
    /** A checkpoint was read. */
    data class Kp(
        val checkpointId: Int,
        val number: Int,
        val cost: Int,
        val cpUid: String,
        val cpCode: String,
    ) : ScanEvent
    /** A team member's chip was scanned. */
    data class Member(val numberInTeam: Int) : ScanEvent
    /** A chip bound to no checkpoint. */
    data object UnboundChip : ScanEvent
    /** A tag was read but it is not a valid checkpoint. */
    data class BadKp(val reason: String) : ScanEvent
}
