package ru.evmevex.evmevex.data.track

/** Outcome of one target's upload attempt and the wall time it happened at. */
data class TargetUploadOutcome(val kind: UploadResultKind, val atWallMs: Long)
