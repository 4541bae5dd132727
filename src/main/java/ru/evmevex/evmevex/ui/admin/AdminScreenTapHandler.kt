package ru.evmevex.evmevex.ui.admin

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler

/**
 * Pointer handler that consumes taps without acting on them.
 */
internal val AdminScreenTapHandler = PointerInputEventHandler { detectTapGestures { } }
