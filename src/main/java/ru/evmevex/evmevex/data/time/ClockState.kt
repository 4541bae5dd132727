package ru.evmevex.evmevex.data.time

/** In-memory cache of the current anchor plus whether we trust it. */
private data class ClockState(val anchor: ClockAnchor?, val verified: Boolean)
