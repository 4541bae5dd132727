package ru.evmevex.evmevex.ui.admin

import android.nfc.Tag
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import ru.evmevex.evmevex.AppContainer
import ru.evmevex.evmevex.data.crypto.LegendCrypto
import ru.evmevex.evmevex.data.db.CheckpointEntity
import ru.evmevex.evmevex.data.db.TagEntity
import ru.evmevex.evmevex.data.normalizeNfcUid
import ru.evmevex.evmevex.data.nfc.readChipCode
import ru.evmevex.evmevex.ui.scan.ScanFeedbackKind

/**
 * Classifies a chip read and updates screen-local state: plays feedback, stores the result in
 * [lastResult] and prepends it to [recent], which keeps at most 20 entries. Guarded by [mutex]
 * so two tags arriving near-simultaneously do not race on [recent] or [lastResult]. While the
 * data is not ready, only neutral feedback is played.
 */
internal suspend fun tryClassifyChipTag(
    mutex: Mutex,
    dataReadyLatest: State<Boolean>,
    container: AppContainer,
    tag: Tag,
    recent: SnapshotStateList<ChipCheckResult>,
    tagsLatest: State<List<TagEntity>>,
    cpByIdLatest: State<Map<Int, CheckpointEntity>>,
    countsLatest: State<Map<Int, Int>>,
    lastResult: MutableState<ChipCheckResult?>,
) {
    mutex.withLock {
        if (!dataReadyLatest.value) {
            container.scanFeedback.neutral()
            return
        }
        // The UID comes from the tag itself, so it is known even when the chip code cannot be
        // read.
        val uid = normalizeNfcUid(tag.id)
        // Reading the chip is blocking NFC I/O, so it runs off the caller's thread while the lock
        // is held.
        val dataRead = withContext(Dispatchers.IO) { readChipCode(tag) }
        // A failed read gives null here, and every later lookup then also becomes null.
        val bid = dataRead?.let { LegendCrypto.bid(it) }
        val chip = bid?.let { target -> tagsLatest.value.firstOrNull { it.bid == target } }
        val cp = chip?.let { cpByIdLatest.value[it.checkpointId] }
        // With no matching chip, or no count for its checkpoint, the count is 0.
        val todayCount = chip?.let { countsLatest.value[it.checkpointId] ?: 0 } ?: 0
        val result = classifyChipCheck(uid, bid, chip, cp, todayCount)
        container.scanFeedback.play(
            if (result is ChipCheckResult.Ok) ScanFeedbackKind.Success else ScanFeedbackKind.Failure,
        )
        lastResult.value = result
        // Newest first; after this add, the list can hold 21 entries until the trim below.
        recent.add(0, result)
        // Drops the oldest entry, so the list stays at 20.
        if (recent.size > 20) recent.removeAt(recent.lastIndex)
    }
}
