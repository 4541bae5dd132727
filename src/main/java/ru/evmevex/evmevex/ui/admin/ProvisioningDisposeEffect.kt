package ru.evmevex.evmevex.ui.admin

import androidx.compose.runtime.DisposableEffectResult
import java.util.concurrent.atomic.AtomicBoolean
import ru.evmevex.evmevex.AppContainer
import ru.evmevex.evmevex.MainActivity

/** Removes the provisioning listener on dispose; resets provisioning state unless the configuration is changing. */
class ProvisioningDisposeEffect(
    private val host: MainActivity?,
    private val container: AppContainer,
    private val isBusy: AtomicBoolean,
) : DisposableEffectResult {
    override fun dispose() {
        host?.onTagForProvision = null
        // Keep state across configuration changes.
        val changingConfigurations = host?.isChangingConfigurations == true
        // On rotation the listener is still removed, but state survives so the recreated screen
        // resumes where it was.
        if (!changingConfigurations) {
            // If a bind/write is still in flight, flag pending cleanup so the
            // coroutine clears state after it finishes.
            container.provisioningPendingCleanup.set(true)
            if (!isBusy.get()) {
                // Compare-and-set: reset only if the coroutine has not already reset it.
                if (container.provisioningPendingCleanup.compareAndSet(true, false)) {
                    container.provisioningState.value = ProvisionState.WaitingForChip
                    container.provisioningFreshTokens.value = emptyMap()
                    container.provisioningActivePage.value = 0
                    container.provisioningActiveRaceId.value = null
                }
            }
            // if busy — the coroutine will read the pending flag and reset after completion
        }
    }
}
