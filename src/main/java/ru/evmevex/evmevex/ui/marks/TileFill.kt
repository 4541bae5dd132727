package ru.evmevex.evmevex.ui.marks

import androidx.compose.ui.graphics.Color

/**
 * Colours of a tile.
 *
 * @param fill  Background colour of the tile.
 * @param text  Foreground colour of the label.
 */
data class TileFill(val fill: Color, val text: Color)
