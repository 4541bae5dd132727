/*
 * Binds a scanned NFC UID to a member slot of the active team, and sets the bind sheet's state and
 * scan feedback from the result. Each invoke handles one scan under a shared mutex. It loads the
 * race's member-tag pool and refreshes it when the pool is empty and not known to be synced. It
 * then maps the UID to a participant number, lets decideBind classify the case, and writes a
 * binding only for the two bindable outcomes. The one-element hasSyncedPool array is shared with
 * the caller, so once it is set, later scans skip the sync check and refresh.
 */
package ru.evmevex.evmevex

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import ru.evmevex.evmevex.data.MemberChipBindingRepository
import ru.evmevex.evmevex.data.MemberTagsRepository
import ru.evmevex.evmevex.data.RefreshResult
import ru.evmevex.evmevex.ui.team.BindOutcome
import ru.evmevex.evmevex.ui.team.BindSheetState
import ru.evmevex.evmevex.ui.team.SlotKey
import ru.evmevex.evmevex.ui.team.decideBind

/**
 * NFC UID member-chip bind: guard → pool-not-ready refresh →
 * decideBind outcome → write.
 */
internal class ChipBindScanAction(
    private val scanMutex: Mutex,
    private val memberTagsRepo: MemberTagsRepository,
    private val activeRaceId: Int,
    private val hasSyncedPool: BooleanArray, // size == 1; local mutable holder for by-reference capture
    private val container: AppContainer,
    private val bindingRepo: MemberChipBindingRepository,
    private val uid: String,
    private val currentSlot: SlotKey,
    private val activeTeamId: Int,
    private val activeBindSlot: Int,
    private val sheetState: MutableState<BindSheetState>
) {
    suspend fun invoke() {
        // Scans that arrive while the sheet shows Success are ignored.
        if (sheetState.value is BindSheetState.Success) return
        // tryLock does not wait, so a scan arriving while another holds the mutex is dropped; the
        // finally block does the only unlock.
        if (!scanMutex.tryLock()) return
        try {
            // first() takes the current pool snapshot instead of collecting later updates.
            var poolNow = memberTagsRepo.observeForRace(activeRaceId).first()
            if (poolNow.isEmpty() && !hasSyncedPool[0]) {
                // If the pool was synced before, the empty pool is treated as real and the scan
                // goes on with no match, so decideBind gets a null participant number.
                val ready = memberTagsRepo.hasBeenSynced(activeRaceId, container.syncCoordinator.sourceFor(activeRaceId))
                if (ready) {
                    hasSyncedPool[0] = true
                } else {
                    sheetState.value = BindSheetState.PoolNotReady
                    val result = memberTagsRepo.refreshMemberTags(
                        activeRaceId,
                        container.syncCoordinator.sourceFor(activeRaceId)
                    )
                    // On Offline, any HttpError or Forbidden the flag stays unset, so the next
                    // scan tries the refresh again.
                    if (result == RefreshResult.Offline ||
                        result is RefreshResult.HttpError ||
                        result == RefreshResult.Forbidden
                    ) {
                        sheetState.value = BindSheetState.Waiting
                        container.scanFeedback.neutral()
                        return
                    }
                    hasSyncedPool[0] = true
                    // Re-reading after a successful refresh lets the match below see the fetched
                    // tags.
                    poolNow = memberTagsRepo.observeForRace(activeRaceId).first()
                }
            }
            // Takes the first pool entry whose nfcUid equals the scanned UID; this is null when
            // none matches, as in an empty pool.
            val participantNumber = poolNow.firstOrNull { it.nfcUid == uid }?.number
            val existingBinding = bindingRepo.findByUid(uid)
            val outcome = decideBind(uid, participantNumber, existingBinding, currentSlot)
            when (outcome) {
                is BindOutcome.NotInPool -> {
                    sheetState.value = BindSheetState.NotInPool(uid)
                    container.scanFeedback.failure()
                }
                is BindOutcome.AlreadyBound -> {
                    sheetState.value = BindSheetState.AlreadyBound(
                        uid,
                        outcome.participantNumber
                    )
                    container.scanFeedback.neutral()
                }
                is BindOutcome.AlreadyOnThisSlot -> {
                    // The binding is written again even when it is already on this slot, and it
                    // ends in the same Success as a new bind.
                    try {
                        bindingRepo.bind(
                            activeTeamId, activeBindSlot, uid, outcome.participantNumber
                        )
                        sheetState.value = BindSheetState.Success(outcome.participantNumber)
                        container.scanFeedback.success()
                    } catch (e: Exception) {
                        // A failed write returns the sheet to Waiting, so a later scan can retry.
                        sheetState.value = BindSheetState.Waiting
                        container.scanFeedback.failure()
                    }
                }
                is BindOutcome.ReadyToBind -> {
                    try {
                        bindingRepo.bind(
                            activeTeamId, activeBindSlot, uid, outcome.participantNumber
                        )
                        sheetState.value = BindSheetState.Success(outcome.participantNumber)
                        container.scanFeedback.success()
                    } catch (e: Exception) {
                        sheetState.value = BindSheetState.Waiting
                        container.scanFeedback.failure()
                    }
                }
            }
        } finally {
            scanMutex.unlock()
        }
    }
}
