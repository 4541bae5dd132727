/*
 * Pure helpers for chip checks: one finds which UID character positions differ from the previous
 * UID, the other maps lookup results to a ChipCheckResult.
 */
package ru.evmevex.evmevex.ui.admin

import ru.evmevex.evmevex.data.db.CheckpointEntity
import ru.evmevex.evmevex.data.db.TagEntity
import ru.evmevex.evmevex.ui.legend.parseCheckpointColor

internal fun changedNibbles(uid: String, previous: String?): Set<Int> {
    if (previous.isNullOrEmpty()) return emptySet()
    return buildSet {
        for (i in uid.indices) {
            // Positions past the end of previous count as changed, so uid "04A1" against "04B"
            // gives {2, 3}.
            if (i >= previous.length || uid[i] != previous[i]) add(i)
        }
    }
}

internal fun classifyChipCheck(
    uid: String,
    bid: String?,
    tag: TagEntity?,
    checkpoint: CheckpointEntity?,
    chipsOnKp: Int,
): ChipCheckResult = when {
    bid == null -> ChipCheckResult.NoCode(uid)
    tag == null -> ChipCheckResult.UnknownChip(uid, bid)
    checkpoint == null -> ChipCheckResult.Inconsistent(uid, bid, tag.checkpointId)
    else -> ChipCheckResult.Ok(
        uid,
        checkpoint.number,
        checkpoint.cost,
        parseCheckpointColor(checkpoint.color),
        bid,
        tag.checkMethod,
        chipsOnKp,
    )
}
