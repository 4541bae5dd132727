package ru.evmevex.evmevex.ui.admin

import androidx.compose.runtime.DisposableEffectResult
import ru.evmevex.evmevex.MainActivity

/**
 * Clears the judge-scan tag callback on the host activity when the screen leaves composition.
 */
internal class JudgeScanDisposeEffect(
    private val host: MainActivity?,
) : DisposableEffectResult {
    /**
     * Clearing the callback stops tags from reaching a screen that has left composition.
     */
    override fun dispose() {
        host?.onTagForJudgeScan = null
    }
}
