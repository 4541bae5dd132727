@file:JvmName("TrackProfileKt")

package ru.evmevex.evmevex.data.track

/**
 * Парсит хранимое значение профиля. Неизвестное значение или null → [TrackProfile.Precise].
 */
fun parseTrackProfile(raw: String?): TrackProfile =
    TrackProfile.entries.find { it.name == raw } ?: TrackProfile.Precise
