/*
 * Six checkpoint colour classes, each with a display colour and a Russian label, plus a parser
 * that matches legend values to enum names.
 */
package ru.evmevex.evmevex.ui.legend

import androidx.compose.ui.graphics.Color

/** Colour class of a checkpoint, as the legend names it. */
enum class CheckpointColor(val color: Color, val label: String) {
    Red(Color(0xFFE53935), "красный"),
    Orange(Color(0xFFFB8C00), "оранжевый"),
    Yellow(Color(0xFFFDD835), "жёлтый"),
    Green(Color(0xFF43A047), "зелёный"),
    Blue(Color(0xFF1E88E5), "синий"),
    Purple(Color(0xFF8E24AA), "фиолетовый"),
}

/**
 * The value is trimmed and compared case-insensitively, so " RED " gives Red. A null value or an
 * unknown name gives null.
 */
fun parseCheckpointColor(raw: String?): CheckpointColor? =
    CheckpointColor.entries.find { it.name.equals(raw?.trim(), ignoreCase = true) }
