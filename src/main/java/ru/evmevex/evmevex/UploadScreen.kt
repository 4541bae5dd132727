/*
 * Shows how many track points, marks, photo frames and judge scans exist and how many have reached
 * each target, plus each target's last upload outcome. Counts come from repository flows; the
 * track and judge flows are restarted through produceState whenever the team's scope or race
 * changes. Pull-to-refresh and the three buttons launch uploads in rememberCoroutineScope, so they
 * are cancelled if the screen leaves composition.
 */
package ru.evmevex.evmevex

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import ru.evmevex.evmevex.data.db.TeamEntity
import ru.evmevex.evmevex.data.db.TrackScope
import ru.evmevex.evmevex.data.db.UploadCounts
import ru.evmevex.evmevex.data.track.UploadTarget

/**
 * Formats a title, the total count, then the cloud count and the local count taken from the
 * UploadCounts fields.
 */
private fun countsText(title: String, c: UploadCounts) = "$title: ${c.total}, в облаке ${c.uploadedCloud}, на локальном ${c.uploadedLocal}"

/** What waits for upload and each target's last outcome; pull to upload now. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun UploadScreen(container: AppContainer, team: TeamEntity?, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val uploadRefreshing = remember { mutableStateOf(false) }
    val trackRepo = container.trackRepository
    val markRepo = container.markRepository
    val trackScope = team?.let { TrackScope(it.id, it.raceId) }
    // With no team, trackScope is null, the producer collects nothing, and the state stays at the
    // zero-count placeholder. UploadStatusCollector receives the producer and the scope.
    val track by produceState(TrackScope(0, 0) to UploadCounts(), trackScope) {
        trackScope?.let { s -> trackRepo.observeCounts(s).collect(UploadStatusCollector(this, s)) }
    }
    // The same pattern keyed on the race id: with no team the judge counts stay at zero.
    val judge by produceState(team?.raceId to UploadCounts(), team?.raceId) {
        team?.raceId?.let { container.judgeScanRepository.observeCounts(it).collect(JudgeUploadStatusCollector(this, it)) }
    }
    val marks by markRepo.markCounts.collectAsState(UploadCounts())
    val frames by markRepo.frameCounts.collectAsState(UploadCounts())
    val outcomes by container.uploadTargets.outcomes.collectAsState()
    // Outcome times are wall-clock milliseconds formatted in the device's default time zone.
    val fmt = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
    PullToRefreshBox(uploadRefreshing.value, {
        // The flag is set before launching so the indicator shows at once; runUploadRefresh
        // receives the flag, which is what turns the indicator off.
        uploadRefreshing.value = true
        scope.launch { runUploadRefresh(trackRepo, markRepo, container, uploadRefreshing) }
    }, Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            TextButton(onBack) { Text("Назад") }
            Text("Выгрузка")
            Text(countsText("Точки трека", track.second))
            Text(countsText("Отметки", marks))
            Text(countsText("Фото", frames))
            Text(countsText("Судейские сканы", judge.second))
            // One line per UploadTarget entry; a target with no recorded outcome shows the
            // placeholder text.
            UploadTarget.entries.forEach { t ->
                val o = outcomes[t]
                Text("${if (t == UploadTarget.Cloud) "Облако" else "Локальный сервер"}: " +
                    (o?.let { "${it.kind} в ${fmt.format(Date(it.atWallMs))}" } ?: "ещё не было"))
            }
            OutlinedButton({ scope.launch { manualUploadTracks(trackRepo) } }) { Text("Выгрузить трек") }
            OutlinedButton({ scope.launch { manualUploadMarks(markRepo) } }) { Text("Выгрузить отметки") }
            OutlinedButton({ scope.launch { manualUploadJudgeScans(container.judgeScanRepository) } }) { Text("Выгрузить сканы") }
        }
    }
}
