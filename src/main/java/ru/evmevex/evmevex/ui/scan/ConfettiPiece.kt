/*
 * Bundles the fixed per-piece values (start position, colour, size, rotation, timing, shape flag)
 * into one immutable record.
 */
package ru.evmevex.evmevex.ui.scan

import androidx.compose.ui.graphics.Color

/**
 * As a data class, pieces with identical field values compare equal and hash alike.
 */
internal data class ConfettiPiece(
    val xStart: Float,
    val color: Color,
    val sizeDp: Float,
    val turns: Float,
    val startAngle: Float,
    val drift: Float,
    val fallFraction: Float,
    val delayFraction: Float,
    val wobble: Float,
    val circle: Boolean,
)
