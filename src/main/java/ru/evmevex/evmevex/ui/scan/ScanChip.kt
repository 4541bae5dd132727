package ru.evmevex.evmevex.ui.scan

/** One chip shown in the scanning roster. */
data class ScanChip(
    val chipNumber: Int?,      // null when the chip has no number
    val name: String,
    val filled: Boolean,
    val bound: Boolean,
)
