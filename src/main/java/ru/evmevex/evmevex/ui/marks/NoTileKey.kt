package ru.evmevex.evmevex.ui.marks

import ru.evmevex.evmevex.data.db.MarkEntity

/**
 * Selector used by marksToTiles that yields `null` for every [MarkEntity].
 */
internal val NoTileKey: (MarkEntity) -> Nothing? = { null }
