package ru.evmevex.evmevex

import ru.evmevex.evmevex.data.db.MarkMemberSnapshot

/**
 * Mutable sub-state for the team-by-team take: collected member ids,
 * per-member snapshots and the mark/checkpoint being taken.
 */
internal class ScanTakeState {
    var markId: String? = null
    var checkpointId: Int? = null
    var expectedCount: Int = 0
    /**
     * Sets hold member ids, so scanning the same member twice records them once.
     */
    val buffer: MutableSet<Int> = mutableSetOf()
    val present: MutableSet<Int> = mutableSetOf()
    val snapshots: MutableMap<Int, MarkMemberSnapshot> = mutableMapOf()
    /**
     * Null means no scan has been recorded for this take yet.
     */
    var lastScanAt: Long? = null
}
