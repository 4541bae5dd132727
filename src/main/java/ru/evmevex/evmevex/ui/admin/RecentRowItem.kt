package ru.evmevex.evmevex.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Content of one row in the recent-checks list.
 */
@Composable
internal fun LazyItemScope.RecentRowItem(
    items: List<ChipCheckResult>,
    recent: SnapshotStateList<ChipCheckResult>,
    index: Int,
) {
    val result = items[index]
    // New results are prepended, so the previous (older) check sits at index + 1;
    // getOrNull returns null for the oldest row.
    val nextMoreRecentUid = recent.getOrNull(index + 1)?.uid
    RecentCheckRow(result, nextMoreRecentUid)
}
