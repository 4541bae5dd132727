/*
 * Shows the legend of the selected race as a pull-to-refresh list. A header shows the scoring
 * count, the total cost and any refresh error, followed by one row per checkpoint with a colour
 * dot, number, description and cost. Encrypted checkpoints that are not yet revealed show a lock
 * text in place of their description and hide their cost. Without a race both flows are empty and
 * a pull does nothing.
 */
package ru.evmevex.evmevex.ui.legend

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import ru.evmevex.evmevex.AppContainer
import ru.evmevex.evmevex.data.RefreshResult
import ru.evmevex.evmevex.refreshLegendForSource

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun LegendScreen(container: AppContainer, raceId: Int?) {
    val scope = rememberCoroutineScope()
    val repo = container.legendRepository
    // remember(raceId) swaps in a new flow only when the race changes. Without a race an empty
    // list is emitted instead of querying the repository.
    val cps by remember(raceId) { raceId?.let(repo::observeCheckpoints) ?: flowOf(emptyList()) }.collectAsState(emptyList())
    // The header line is shown only once meta has been emitted, since it stays null until then.
    val meta by remember(raceId) { raceId?.let(repo::observeMeta) ?: flowOf(null) }.collectAsState(null)
    var refreshing by remember { mutableStateOf(false) }
    var status by remember { mutableStateOf("") }
    PullToRefreshBox(refreshing, {
        // Without a race the lambda returns before setting refreshing, so the indicator never
        // starts.
        val rid = raceId ?: return@PullToRefreshBox
        refreshing = true
        scope.launch {
            // Offline, Forbidden and HTTP errors get messages. Any other result, success included,
            // clears the status, which hides the error line.
            status = when (val r = refreshLegendForSource(repo, container, rid)) {
                RefreshResult.Offline -> "Нет соединения"
                RefreshResult.Forbidden -> "Доступ запрещён"
                is RefreshResult.HttpError -> "Ошибка сервера (${r.code})"
                else -> ""
            }
            // refreshing is reset after the call returns, whatever the result was.
            refreshing = false
        }
    }, Modifier.fillMaxSize()) {
        LazyColumn(Modifier.fillMaxSize()) {
            item {
                Column(Modifier.padding(16.dp)) {
                    if (raceId == null) Text("Выберите команду, чтобы увидеть легенду")
                    meta?.let { Text("КП с очками: ${it.scoringCount}, сумма очков: ${it.totalCost}", style = MaterialTheme.typography.titleSmall) }
                    if (status.isNotEmpty()) Text(status, color = MaterialTheme.colorScheme.error)
                }
            }
            // Rows are keyed by checkpoint id, so refreshed data keeps each row's identity.
            items(cps, key = { it.id }) { cp ->
                val locked = cp.encrypted && !cp.revealed
                Row(Modifier.fillMaxWidth().padding(16.dp, 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The dot falls back to gray when the colour string does not parse.
                    Box(Modifier.size(16.dp).background(parseCheckpointColor(cp.color)?.color ?: Color.Gray, CircleShape))
                    Spacer(Modifier.width(12.dp))
                    Text("КП ${cp.number}", Modifier.width(72.dp), style = MaterialTheme.typography.titleMedium)
                    Column(Modifier.weight(1f)) {
                        // A checkpoint is locked while it is encrypted and not revealed. A locked
                        // row shows the lock text in place of the description and drops the cost
                        // line.
                        Text(if (locked) "🔒 Закрыто — откроется по чипу" else cp.description.orEmpty())
                        if (!locked) Text("${cp.cost} очк.", style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
}
