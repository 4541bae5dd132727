/*
 * Binds a scanned chip UID to a checkpoint on the server, then writes the server-issued code onto
 * the NFC tag. The outcome is published through the container's shared provisioning state and scan
 * feedback. The isBusy flag is released in the finally block, on every path. That block also
 * performs the screen-close reset that ProvisioningDisposeEffect defers while a bind or write is
 * in flight.
 */
package ru.evmevex.evmevex.ui.admin

import android.nfc.Tag
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.evmevex.evmevex.AppContainer
import ru.evmevex.evmevex.data.api.PostResult
import ru.evmevex.evmevex.data.db.CheckpointEntity
import ru.evmevex.evmevex.data.nfc.ChipWriteResult
import ru.evmevex.evmevex.data.nfc.chipCodeFromHex
import ru.evmevex.evmevex.data.nfc.writeChipCode

/** Orchestration: bind on the server, write the code to the chip. */
internal class ProvisionBindAction(
    private val container: AppContainer,
    private val raceId: Int?,
    private val cp: CheckpointEntity,
    private val uid: String,
    private val isBusy: AtomicBoolean,
    private val tag: Tag,
    private val onClose: () -> Unit,
) {
    suspend fun run() {
        try {
            val result = container.apiClient.bindTag(raceId!!, cp.id, uid)
            if (result is PostResult.Success) {
                container.provisioningState.value = ProvisionState.Writing
                val code = result.data.code
                // Only a 32-character code is passed to chipCodeFromHex. A code of any other
                // length, or one that makes it throw IllegalArgumentException, becomes null and
                // takes the same failure branch.
                val codeBytes: ByteArray? = if (code.length == 32) {
                    try {
                        chipCodeFromHex(code)
                    } catch (e: IllegalArgumentException) {
                        null
                    }
                } else {
                    null
                }
                if (codeBytes == null) {
                    container.provisioningState.value = ProvisionState.Failed("Неверный код от сервера")
                    container.scanFeedback.failure()
                    return
                }
                // The tag write runs on the IO dispatcher so the calling coroutine's thread is not
                // blocked.
                val writeResult = withContext(Dispatchers.IO) { writeChipCode(tag, codeBytes) }
                if (writeResult == ChipWriteResult.Success) {
                    val tokens = container.provisioningFreshTokens.value
                    val existing = tokens[cp.id] ?: emptyList()
                    // The UID is appended once per checkpoint. For example, with {5: [a]},
                    // scanning b gives {5: [a, b]}, while scanning a again leaves the map
                    // unchanged.
                    if (uid !in existing) {
                        container.provisioningFreshTokens.value = tokens + (cp.id to existing + uid)
                    }
                    container.provisioningState.value = ProvisionState.Success(result.data.number)
                    container.scanFeedback.success() // bind ✓ + write ✓
                } else {
                    container.provisioningState.value = ProvisionState.Failed("Не удалось записать, приложите снова")
                    container.scanFeedback.failure() // bind ✓ + write ✗
                }
            } else if (result == PostResult.Unauthorized) {
                container.adminAuthRepository.onUnauthorized()
                // onClose is invoked on the main dispatcher, whichever dispatcher run was called
                // on.
                withContext(Dispatchers.Main) { onClose() }
            } else {
                container.provisioningState.value = ProvisionState.Failed(provisionErrorMessage(result))
                container.scanFeedback.failure()
            }
        } finally {
            val current = container.provisioningState.value
            // A state still at Binding or Writing means no branch published a result, for example
            // because an exception was thrown. It is reset so the screen does not stay stuck.
            if (current is ProvisionState.Binding || current is ProvisionState.Writing) {
                container.provisioningState.value = ProvisionState.WaitingForChip
            }
            // isBusy is cleared before the pending flag is checked. ProvisioningDisposeEffect sets
            // that flag before reading isBusy, so at least one side sees the other and the
            // compareAndSet lets only one of them reset.
            isBusy.set(false)

            // If the screen was closed while bind/write was in flight, apply the
            // cleanup that DisposableEffect.onDispose couldn't do (it was gated by isBusy).
            // Clear only if no other race has taken over provisioning in the meantime.
            if (container.provisioningPendingCleanup.compareAndSet(true, false)) {
                val activeRace = container.provisioningActiveRaceId.value
                if (activeRace == null || activeRace == raceId) {
                    container.provisioningState.value = ProvisionState.WaitingForChip
                    container.provisioningFreshTokens.value = emptyMap()
                    container.provisioningActivePage.value = 0
                    container.provisioningActiveRaceId.value = null
                }
            }
        }
    }
}
