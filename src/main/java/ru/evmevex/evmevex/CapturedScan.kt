package ru.evmevex.evmevex

import ru.evmevex.evmevex.data.time.TimeSample

/**
 * Snapshot of a scan captured at tap moment: the raw chip code (`null` when
 * none could be read), the normalized tag UID and the trusted clock sample.
 */
class CapturedScan(
    val code: ByteArray?,
    val uid: String,
    val sample: TimeSample,
)
