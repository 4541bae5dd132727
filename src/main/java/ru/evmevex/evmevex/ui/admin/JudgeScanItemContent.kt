/*
 * Renders the judge scan result at the given list index as a recent-scan row.
 */
package ru.evmevex.evmevex.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
fun JudgeScanItemContent(items: List<JudgeScanResult>, scope: LazyItemScope, index: Int) {
    RecentJudgeScanRow(items[index])
}
