package ru.evmevex.evmevex

import androidx.compose.runtime.DisposableEffectResult

// On leave: unregisters the scanned-tag callback.
internal class ScannedTagDisposable(
    private val host: MainActivity?,
) : DisposableEffectResult {
    override fun dispose() {
        // Clearing it stops scans from reaching a screen that has left composition.
        host?.onTagScanned = null
    }
}
