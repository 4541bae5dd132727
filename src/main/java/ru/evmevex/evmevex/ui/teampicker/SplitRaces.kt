package ru.evmevex.evmevex.ui.teampicker

import ru.evmevex.evmevex.data.db.RaceEntity

/** Races divided into current ones and the archive. */
data class SplitRaces(
    val current: List<RaceEntity>,
    val archive: List<RaceEntity>,
)
