/*
 * Composes the app's main UI and the work tied to its lifetime. The selected team is read from
 * TeamRepository and turned into a SelectedTeamState, and each overlay's open state is kept in
 * remembered MutableStates. Keyed effects start the two periodic upload loops once, copy the
 * team's bound chip UIDs into the activity, and move an NFC scan that arrived with no screen open
 * into the scan overlay. While chip-info mode is armed, a tag callback is installed on the
 * activity and removed by a disposable. Overlays are drawn after the Scaffold in a fixed order, so
 * each later one covers the earlier ones.
 */
package ru.evmevex.evmevex

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ru.evmevex.evmevex.data.db.CheckpointEntity
import ru.evmevex.evmevex.data.time.ClockStatus
import ru.evmevex.evmevex.ui.admin.AdminScreen
import ru.evmevex.evmevex.ui.legend.LegendScreen
import ru.evmevex.evmevex.ui.marks.LightboxPhoto
import ru.evmevex.evmevex.ui.marks.Lightbox
import ru.evmevex.evmevex.ui.marks.MarksScreen
import ru.evmevex.evmevex.ui.photo.PhotoCaptureScreen
import ru.evmevex.evmevex.ui.photo.PhotoNumberPicker
import ru.evmevex.evmevex.ui.scan.ScanScreen
import ru.evmevex.evmevex.ui.settings.SettingsScreen
import ru.evmevex.evmevex.ui.team.TeamScreen
import ru.evmevex.evmevex.ui.teampicker.TeamPickerFlow
import ru.evmevex.evmevex.ui.theme.ThemeMode

/** The whole UI: three tabs, the overlays and dialogs above them, uploads and NFC wiring. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Kolco24AppRoot(themeMode: ThemeMode, onThemeMode: (ThemeMode) -> Unit, economy: Boolean, onEconomy: (Boolean) -> Unit) {
    // The cast requires MainActivity as the host; any other host throws ClassCastException.
    val activity = LocalContext.current as MainActivity
    val container = remember { (activity.applicationContext as Kolco24App).container }
    val scope = rememberCoroutineScope()
    // The three pages match the three tab labels and the three branches of the pager's when.
    val pagerState = rememberPagerState { 3 }

    val selected by container.teamRepository.selectedTeam.collectAsState(null)
    // produceState restarts collectTeamState each time the selected row changes and shows Loading
    // until it reports; team is null unless the state is Present.
    val teamState by produceState<SelectedTeamState>(SelectedTeamState.Loading, selected) {
        collectTeamState(selected, container.teamRepository)
    }
    val team = (teamState as? SelectedTeamState.Present)?.team

    var teamFlow by remember { mutableStateOf(TeamFlowStep.None) }
    var scanOpen by remember { mutableStateOf(false) }
    var photoPicker by remember { mutableStateOf(false) }
    var photoCp by remember { mutableStateOf<CheckpointEntity?>(null) }
    var lightbox by remember { mutableStateOf<LightboxPhoto?>(null) }
    var settingsOpen by remember { mutableStateOf(false) }
    var adminOpen by remember { mutableStateOf(false) }
    var uploadOpen by remember { mutableStateOf(false) }
    // These two are kept as MutableState objects, not delegates, because readChipInfo receives
    // them and writes them.
    val chipInfoArmed = remember { mutableStateOf(false) }
    val chipInfoModel = remember { mutableStateOf("") }

    // Keyed on Unit, so the two upload loops start once and are cancelled only when the root
    // leaves composition.
    LaunchedEffect(Unit) {
        launch { periodicTrackAndMarkUpload(container, container.trackRepository, container.markRepository) }
        launch { periodicJudgeScanUpload(container) }
    }
    // Keying on the team id cancels the previous team's collection; with no team the snapshot is
    // set to an empty set and nothing is collected.
    LaunchedEffect(team?.id) {
        val id = team?.id ?: return@LaunchedEffect run { activity.boundUidsSnapshot = emptySet() }
        container.memberChipBindingRepository.observeForTeam(id).collect { list ->
            activity.boundUidsSnapshot = list.map { it.nfcUid }.toSet()
        }
    }
    // A chip tapped with no screen open opens the scan overlay and counts there.
    LaunchedEffect(team?.id) {
        // A scan that arrives while there is no team stays in nfcLaunchScan; the effect restarts
        // when a team id appears and handles it then.
        activity.nfcLaunchScan.collect { scan ->
            if (scan != null && team != null) {
                // The launch slot is cleared before the scan is handed on, so a restarted effect
                // does not open the same scan again.
                activity.nfcLaunchScan.value = null
                activity.pendingScan.value = scan
                scanOpen = true
            }
        }
    }
    // The DisposableEffect exists only while chipInfoArmed is true, so it is disposed when the
    // mode is disarmed or the activity changes. The disposed flag and the pending job are mutable
    // holders shared by the tag callback and PendingJobDisposable.
    if (chipInfoArmed.value) {
        DisposableEffect(activity) {
            val disposed = Ref.BooleanRef()
            val pending = Ref.ObjectRef<Job?>()
            // Each tag launches readChipInfo in the composition scope; pending keeps only the most
            // recent job.
            activity.onTagForChipInfo = { tag -> pending.element = scope.launch { readChipInfo(disposed, tag, chipInfoModel, chipInfoArmed) } }
            PendingJobDisposable(disposed, activity, pending)
        }
    }

    Box(Modifier.fillMaxSize()) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(team?.teamname ?: "Кольцо-24") },
                    actions = {
                        IconButton({ uploadOpen = true }) { Icon(Icons.Filled.CloudUpload, "Выгрузка") }
                        IconButton({ chipInfoModel.value = ""; chipInfoArmed.value = true }) { Icon(Icons.Filled.Info, "Инфо о чипе") }
                        IconButton({ settingsOpen = true }) { Icon(Icons.Filled.Settings, "Настройки") }
                    },
                )
            },
        ) { padding ->
            Column(Modifier.padding(padding)) {
                // skewMs / 60_000 is integer division that truncates toward zero: 150_000 ms shows
                // 2 minutes, and a skew under one minute shows 0.
                val clock by container.trustedClock.status.collectAsState()
                (clock as? ClockStatus.Skewed)?.let {
                    Text(
                        "Часы устройства расходятся с сервером на ${it.skewMs / 60_000} мин",
                        Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.errorContainer).padding(8.dp),
                        color = MaterialTheme.colorScheme.onErrorContainer,
                    )
                }
                // The tab index equals the pager page; tapping a tab animates the pager to that
                // page.
                TabRow(pagerState.currentPage) {
                    listOf(ComposableSingletonsMainActivity.marksTabLabel, ComposableSingletonsMainActivity.legendTabLabel, ComposableSingletonsMainActivity.teamTabLabel)
                        .forEachIndexed { i, label ->
                            Tab(pagerState.currentPage == i, { scope.launch { pagerState.animateScrollToPage(i) } }, text = label)
                        }
                }
                HorizontalPager(pagerState, Modifier.fillMaxSize()) { page ->
                    when (page) {
                        0 -> MarksScreen(container, team, activity.nfcState, { scanOpen = true }, { photoPicker = true }, { lightbox = it })
                        1 -> LegendScreen(container, team?.raceId)
                        else -> TeamScreen(container, activity, teamState, { teamFlow = TeamFlowStep.CompPicker })
                    }
                }
            }
        }
        val overlay = Modifier.fillMaxSize()
        // Each overlay is a full-size Surface placed in the Box after the Scaffold, so it covers
        // the tabs. When the team flow finishes, animateToPageTwo runs in the root scope.
        if (teamFlow != TeamFlowStep.None) Surface(overlay) {
            TeamPickerFlow(container, teamFlow, { teamFlow = it }) { scope.launch { animateToPageTwo(pagerState) } }
        }
        // The scan overlay also needs a team; scanOpen alone does not show it.
        if (scanOpen && team != null) Surface(overlay) { ScanScreen(container, activity, team) { scanOpen = false } }
        // The capture screen stays under the picker while its KP is changed, so the frames shot stay.
        photoCp?.let { cp -> if (team != null) Surface(overlay) { PhotoCaptureScreen(container, team, cp, { photoPicker = true }) { photoCp = null } } }
        // The picker is drawn after the capture screen, so it covers it. Picking a KP replaces
        // photoCp and closes the picker in the same callback.
        if (photoPicker && team != null) Surface(overlay) {
            PhotoNumberPicker(container, team.raceId, { photoPicker = false }) { photoCp = it; photoPicker = false }
        }
        // The lightbox is drawn without a Surface; clearing the state closes it.
        lightbox?.let { Lightbox(it) { lightbox = null } }
        if (uploadOpen) Surface(overlay) { UploadScreen(container, team) { uploadOpen = false } }
        if (settingsOpen) Surface(overlay) {
            SettingsScreen(container, themeMode, onThemeMode, economy, onEconomy, { adminOpen = true }) { settingsOpen = false }
        }
        if (adminOpen) Surface(overlay) { AdminScreen(container, activity, team?.raceId) { adminOpen = false } }
        // The dialog shows while armed, with the prompt text, or after a model has been read, with
        // the model text. Both close paths clear both states, so the dialog disappears.
        if (chipInfoArmed.value || chipInfoModel.value.isNotEmpty()) {
            AlertDialog(
                onDismissRequest = { chipInfoArmed.value = false; chipInfoModel.value = "" },
                confirmButton = { TextButton({ chipInfoArmed.value = false; chipInfoModel.value = "" }, content = ComposableSingletonsMainActivity.closeLabel) },
                title = ComposableSingletonsMainActivity.chipInfoTitle,
                text = { Text(if (chipInfoArmed.value) "Приложите чип" else "Модель: ${chipInfoModel.value}") },
            )
        }
    }
}
