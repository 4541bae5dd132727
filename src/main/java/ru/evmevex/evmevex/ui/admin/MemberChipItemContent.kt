package ru.evmevex.evmevex.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class MemberChipItemContent(
    private val items: List<MemberChipCheckResult>,
    private val recent: SnapshotStateList<MemberChipCheckResult>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val r = items[index]
        // recent[0] is the newest entry, so the previous (older) result
        // is recent[index+1] if present.
        val prevUid = recent.getOrNull(index + 1)?.uid
        RecentMemberCheckRow(r, prevUid)
    }
}
