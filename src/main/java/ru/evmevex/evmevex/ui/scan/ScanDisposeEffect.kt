package ru.evmevex.evmevex.ui.scan

import androidx.compose.runtime.DisposableEffectResult

import ru.evmevex.evmevex.MainActivity

/**
 * Screen teardown: clears the mark hook and drops any pending scan.
 */
internal class ScanDisposeEffect(
    private val activity: MainActivity?
) : DisposableEffectResult {
    /**
     * Both calls use safe access, so teardown with no activity does nothing.
     */
    override fun dispose() {
        activity?.onTagForMark = null
        activity?.pendingScan?.value = null
    }
}
