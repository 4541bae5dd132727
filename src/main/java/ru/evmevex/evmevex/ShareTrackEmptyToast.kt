package ru.evmevex.evmevex

import android.content.Context
import android.widget.Toast

/**
 * Тост о том, что в треке нет точек для экспорта.
 */
internal suspend fun shareTrackEmptyToast(context: Context) {
    // Must be called on the main thread; this function does not switch dispatcher itself.
    Toast.makeText(context, "Нет точных точек для экспорта", Toast.LENGTH_SHORT).show()
}
