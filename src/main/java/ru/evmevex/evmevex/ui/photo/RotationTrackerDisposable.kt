/*
 * Compose DisposableEffect cleanup that turns off the rotation tracker when the effect is
 * disposed.
 */
package ru.evmevex.evmevex.ui.photo

import androidx.compose.runtime.DisposableEffectResult

internal class RotationTrackerDisposable(private val rotationTracker: RotationTracker) : DisposableEffectResult {
    override fun dispose() {
        rotationTracker.disable()
    }
}
