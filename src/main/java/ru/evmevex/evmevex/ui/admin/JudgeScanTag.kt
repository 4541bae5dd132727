/*
 * Handles one NFC tag on the judge scan screen by matching its normalized UID against the member
 * tag pool, or by probing the chip when no pool entry matches. The classified result sets the
 * success or failure feedback and starts a background record for recorded scans. It then updates
 * the last result and a newest-first recent list.
 */
package ru.evmevex.evmevex.ui.admin

import android.nfc.Tag
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import ru.evmevex.evmevex.AppContainer
import ru.evmevex.evmevex.MainActivity
import ru.evmevex.evmevex.data.db.MemberTagEntity
import ru.evmevex.evmevex.data.nfc.readChipCode
import ru.evmevex.evmevex.data.normalizeNfcUid
import ru.evmevex.evmevex.ui.scan.ScanFeedbackKind

internal suspend fun judgeScanTag(
    mutex: Mutex,
    activity: MainActivity,
    tag: Tag,
    poolReadyLatest: State<Boolean>,
    poolLatest: State<List<MemberTagEntity>>,
    container: AppContainer,
    recent: SnapshotStateList<JudgeScanResult>,
    raceId: Int,
    eventType: String,
    lastResult: MutableState<JudgeScanResult?>,
) {
    // Callers sharing this mutex are handled one at a time, so updates to recent and lastResult
    // never interleave.
    mutex.withLock {
        // The clock is sampled before matching and chip I/O, so their delay does not shift the
        // recorded time.
        val sample = activity.trustedClock.sample()
        val uid = normalizeNfcUid(tag.id)
        // Pool readiness is read once so every check below sees the same value.
        val poolReady = poolReadyLatest.value
        val resolved = when {
            !poolReady -> null
            else -> poolLatest.value.firstOrNull { it.nfcUid == uid }
        }
        // The chip is read on the IO dispatcher only when the pool is ready but has no entry for
        // this UID.
        val hasKpCode = if (poolReady && resolved == null) {
            withContext(Dispatchers.IO) { readChipCode(tag) } != null
        } else {
            false
        }
        val result = classifyJudgeScan(
            uid,
            resolved,
            hasKpCode,
            poolReady,
        )
        when (result) {
            is JudgeScanResult.Recorded -> {
                // The write is launched without awaiting it, so feedback plays and the lists
                // update at once.
                container.applicationScope.launch {
                    container.judgeScanRepository.record(
                        raceId, eventType, result.number, result.uid, sample,
                    )
                }
                container.scanFeedback.play(ScanFeedbackKind.Success)
            }
            else -> container.scanFeedback.play(ScanFeedbackKind.Failure)
        }
        lastResult.value = result
        recent.add(0, result)
        // Adding a 21st entry drops the oldest, so at most 20 are kept.
        if (recent.size > 20) recent.removeAt(recent.lastIndex)
    }
}
