package ru.evmevex.evmevex.ui.admin

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Empty tap handler – consumes taps without acting on them. */
internal object ProvisioningTapHandler : PointerInputEventHandler {
    /**
     * detectTapGestures suspends for the life of the pointer scope, so taps are consumed here and
     * never reach elements underneath.
     */
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = {})
    }
}
