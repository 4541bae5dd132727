package ru.evmevex.evmevex.ui.admin

import ru.evmevex.evmevex.ui.legend.CheckpointColor

/** One point on the progress rail. */
data class RailTick(val color: CheckpointColor?, val filled: Boolean, val current: Boolean)
