/*
 * Holds one mark as an immutable value; only number, cost, kind and time must be given.
 */
package ru.evmevex.evmevex.ui.marks

import ru.evmevex.evmevex.ui.legend.CheckpointColor

data class Mark(
    val number: String,
    val cost: Int,
    val kind: MarkKind,
    val time: String,
    val dateTime: String = "",
    val color: CheckpointColor? = null,
    /** Local photo file paths. */
    val photoPaths: List<String> = emptyList()
) {
    /**
     * Recomputed on each read from photoPaths, so zero for an empty list.
     */
    val photoCount: Int get() = photoPaths.size
}
