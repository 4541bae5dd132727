/*
 * Handles one NFC tap during a member chip check. Under the mutex it plays neutral feedback if
 * data is not ready. Otherwise it normalizes the tag UID and matches it against the latest pool.
 * It classifies the outcome and plays success only for Ok. The result is stored as the last result
 * and added to the front of the recent list.
 */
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
import ru.evmevex.evmevex.data.db.MemberTagEntity
import ru.evmevex.evmevex.data.nfc.readChipCode
import ru.evmevex.evmevex.data.normalizeNfcUid
import ru.evmevex.evmevex.ui.scan.ScanFeedbackKind

internal suspend fun checkMemberChip(
    mutex: Mutex,
    dataReadyLatest: State<Boolean>,
    container: AppContainer,
    tag: Tag,
    poolLatest: State<List<MemberTagEntity>>,
    recent: SnapshotStateList<MemberChipCheckResult>,
    lastResult: MutableState<MemberChipCheckResult?>,
) {
    // The mutex makes overlapping taps wait, so chip reads and list updates from two tags never
    // interleave.
    mutex.withLock {
        if (!dataReadyLatest.value) {
            container.scanFeedback.neutral()
            return@withLock
        }

        val uid = normalizeNfcUid(tag.id)
        val registered = poolLatest.value.firstOrNull { it.nfcUid == uid }
        // Only unregistered chips are read for a checkpoint code
        val hasCode = if (registered != null) false else {
            withContext(Dispatchers.IO) { readChipCode(tag) != null }
        }

        val result = classifyMemberChipCheck(uid, registered, hasCode)
        container.scanFeedback.play(
            if (result is MemberChipCheckResult.Ok) ScanFeedbackKind.Success
            else ScanFeedbackKind.Failure
        )
        lastResult.value = result
        recent.add(0, result)
        // Newest first, so adding a 21st entry drops the oldest and at most 20 remain.
        if (recent.size > 20) recent.removeAt(recent.lastIndex)
    }
}
