/*
 * Brings the navigation bars back when the Compose effect that returns this object is disposed.
 */
package ru.evmevex.evmevex.ui.marks

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Shows the navigation bars again on dispose.
 */
class ShowNavigationBarsOnDispose(
    private val controller: WindowInsetsControllerCompat?,
) : DisposableEffectResult {
    override fun dispose() {
        // With a null controller this does nothing.
        controller?.show(WindowInsetsCompat.Type.navigationBars())
    }
}
