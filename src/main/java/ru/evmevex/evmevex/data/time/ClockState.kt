package ru.evmevex.evmevex.data.time

/** In-memory cache of the current anchor plus whether we trust it. */
internal data class ClockState(val anchor: ClockAnchor?, val verified: Boolean)
