/*
 * A pointer input handler that detects tap gestures and does nothing on each tap.
 */
package ru.evmevex.evmevex.ui.admin

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler

internal val JudgeScanTapHandler: PointerInputEventHandler = PointerInputEventHandler {
    detectTapGestures(onTap = {})
}
