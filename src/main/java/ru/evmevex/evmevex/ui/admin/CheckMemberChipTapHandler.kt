/*
 * Pointer input handler that runs tap detection with an empty onTap, so taps are recognised but
 * trigger nothing.
 */
package ru.evmevex.evmevex.ui.admin

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal object CheckMemberChipTapHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = {})
    }
}
