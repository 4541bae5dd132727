package ru.evmevex.evmevex.ui.settings

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler

/** Tap handler that consumes taps without acting on them. */
internal val settingsScreenTapHandler: PointerInputEventHandler = PointerInputEventHandler {
    // Consuming taps here keeps them from reaching whatever lies underneath.
    detectTapGestures(onTap = { /* taps are consumed and ignored */ })
}
