package ru.evmevex.evmevex.ui.admin

import androidx.compose.runtime.DisposableEffectResult

import ru.evmevex.evmevex.MainActivity

/** Clears the host's tag-for-verify callback when the composable leaves composition. */
internal class MemberChipDisposable(private val activity: MainActivity?) : DisposableEffectResult {
    /**
     * Passing null detaches the callback so a disposed screen never receives tags.
     */
    override fun dispose() {
        activity?.onTagForVerify = null
    }
}
