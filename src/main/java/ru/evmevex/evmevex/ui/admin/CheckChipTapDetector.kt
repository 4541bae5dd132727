package ru.evmevex.evmevex.ui.admin

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Consumes taps on the chip area so they go no further; no tap triggers an action.
 */
internal suspend fun PointerInputScope.detectChipTaps() {
    // Taps are consumed here and trigger nothing.
    detectTapGestures(onTap = { _ -> })
}
