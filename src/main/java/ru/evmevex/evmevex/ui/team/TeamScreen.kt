package ru.evmevex.evmevex.ui.team

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import ru.evmevex.evmevex.AppContainer
import ru.evmevex.evmevex.ChipBindScanAction
import ru.evmevex.evmevex.ComposableSingletonsMainActivity
import ru.evmevex.evmevex.MainActivity
import ru.evmevex.evmevex.NfcState
import ru.evmevex.evmevex.ScannedTagDisposable
import ru.evmevex.evmevex.SelectedTeamState
import ru.evmevex.evmevex.TrackRecordingService
import ru.evmevex.evmevex.bindMemberChip
import ru.evmevex.evmevex.clearTrack
import ru.evmevex.evmevex.data.db.TeamEntity
import ru.evmevex.evmevex.data.track.TrackState
import ru.evmevex.evmevex.shareTrack
import ru.evmevex.evmevex.unbindMemberChip

@Composable
internal fun TeamScreen(container: AppContainer, activity: MainActivity, state: SelectedTeamState, onPick: () -> Unit) {
    val team = (state as? SelectedTeamState.Present)?.team
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        ComposableSingletonsTeamScreenKt.teamTitle()
        when {
            team != null -> TeamDetails(container, activity, team)
            state == SelectedTeamState.Loading -> Text("Загрузка…")
            else -> Text(if (state == SelectedTeamState.Missing) "Выбранная команда не найдена" else "Команда не выбрана")
        }
        OutlinedButton(onPick, Modifier.padding(top = 16.dp)) { Text(if (team == null) "Выбрать команду" else "Сменить команду") }
    }
}

@Composable
private fun TeamDetails(container: AppContainer, activity: MainActivity, team: TeamEntity) {
    val scope = rememberCoroutineScope()
    val bindingRepo = container.memberChipBindingRepository
    val bindings by remember(team.id) { bindingRepo.observeForTeam(team.id) }.collectAsState(emptyList())
    var bindSlot by remember { mutableStateOf<Int?>(null) }
    var unbindSlot by remember { mutableStateOf<Int?>(null) }

    Text("${team.startNumber}. ${team.teamname}", style = MaterialTheme.typography.titleLarge)
    team.members.forEach { m ->
        val b = bindings.find { it.numberInTeam == m.numberInTeam }
        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("${m.numberInTeam}. ${m.name}", Modifier.weight(1f))
            if (b != null) TextButton({ unbindSlot = m.numberInTeam }) { Text("№ ${b.participantNumber}") }
            else OutlinedButton({ bindSlot = m.numberInTeam }, content = ComposableSingletonsTeamScreenKt.bindChipLabel)
        }
    }
    TrackControls(container, activity, team)

    bindSlot?.let { slot -> BindChipSheet(container, activity, team, slot) { bindSlot = null } }
    unbindSlot?.let { slot ->
        AlertDialog(
            onDismissRequest = { unbindSlot = null },
            title = ComposableSingletonsMainActivity.unbindTitle,
            confirmButton = {
                TextButton({ unbindSlot = null; scope.launch { unbindMemberChip(bindingRepo, team.id, slot) } }, content = ComposableSingletonsMainActivity.unbindLabel)
            },
            dismissButton = { TextButton({ unbindSlot = null }, content = ComposableSingletonsMainActivity.unbindCancelLabel) },
        )
    }
}

/** The bind sheet: while open, each tapped UID runs [ChipBindScanAction] for the slot. */
@Composable
private fun BindChipSheet(container: AppContainer, activity: MainActivity, team: TeamEntity, slot: Int, onClose: () -> Unit) {
    val scope = rememberCoroutineScope()
    val sheetState = remember { mutableStateOf<BindSheetState>(BindSheetState.Waiting) }
    val scanMutex = remember { Mutex() }
    val hasSyncedPool = remember { BooleanArray(1) }
    DisposableEffect(activity, slot) {
        activity.onTagScanned = { uid ->
            scope.launch {
                ChipBindScanAction(
                    scanMutex, container.memberTagsRepository, team.raceId, hasSyncedPool, container,
                    container.memberChipBindingRepository, uid, SlotKey(team.id, slot), team.id, slot, sheetState,
                ).invoke()
            }
        }
        ScannedTagDisposable(activity)
    }
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text("Привязка браслета: участник $slot") },
        text = {
            Column {
                Text(
                    when (val s = sheetState.value) {
                        BindSheetState.Waiting -> "Приложите браслет участника"
                        BindSheetState.PoolNotReady -> "Загружаем список браслетов…"
                        is BindSheetState.NotInPool -> "Браслет ${s.uid} не из этой гонки"
                        is BindSheetState.AlreadyBound -> "Браслет № ${s.participantNumber} уже привязан к другому участнику"
                        is BindSheetState.Success -> "Привязан браслет № ${s.participantNumber}"
                    },
                )
                (sheetState.value as? BindSheetState.AlreadyBound)?.let { s ->
                    Button({ scope.launch { bindMemberChip(scanMutex, container.memberChipBindingRepository, team.id, slot, s, container, sheetState) } },
                        content = ComposableSingletonsBindChipSheetKt.rebindLabel)
                }
                if (activity.nfcState == NfcState.Disabled) {
                    Button({ activity.startActivity(Intent(Settings.ACTION_NFC_SETTINGS)) }, content = ComposableSingletonsBindChipSheetKt.openNfcSettingsLabel)
                }
            }
        },
        confirmButton = { TextButton(onClose, content = ComposableSingletonsMainActivity.closeLabel) },
    )
}

private enum class LocationDialog { None, Off, Denied }

@Composable
private fun TrackControls(container: AppContainer, activity: MainActivity, team: TeamEntity) {
    val scope = rememberCoroutineScope()
    val trackState by container.trackRecordingState.collectAsState()
    val points by remember(team.id, team.raceId) { container.trackRepository.observeTrack(team.id, team.raceId) }.collectAsState(emptyList())
    var dialog by remember { mutableStateOf(LocationDialog.None) }
    var confirmClear by remember { mutableStateOf(false) }
    val recording = (trackState as? TrackState.Recording)?.takeIf { it.teamId == team.id }

    fun start() {
        val lm = activity.getSystemService(LocationManager::class.java)
        if (lm?.isLocationEnabled == false) dialog = LocationDialog.Off
        TrackRecordingService.start(activity, team.id, team.raceId)
    }
    val permissions = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        if (result.values.any { it }) start() else dialog = LocationDialog.Denied
    }

    Card(Modifier.fillMaxWidth().padding(top = 16.dp)) {
        Column(Modifier.padding(12.dp)) {
            Text("Трек", style = MaterialTheme.typography.titleMedium)
            Text(if (recording != null) "Идёт запись: ${recording.pointCount} точек" else "Запись остановлена, точек: ${points.size}")
            Row {
                if (recording != null) Button({ TrackRecordingService.stop(activity) }) { Text("Стоп") }
                else Button({
                    val granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    if (granted) start()
                    else permissions.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
                }) { Text("Начать запись") }
                TextButton({
                    scope.launch { shareTrack(container.trackRepository, team.id, team.raceId, team, team.startNumber, activity, "track_${team.startNumber}.gpx") }
                }) { Text("Поделиться") }
                TextButton({ confirmClear = true }, enabled = recording == null) { Text("Очистить") }
            }
        }
    }
    if (confirmClear) AlertDialog(
        onDismissRequest = { confirmClear = false },
        title = ComposableSingletonsMainActivity.clearTrackTitle,
        text = ComposableSingletonsMainActivity.clearTrackText,
        confirmButton = { TextButton({ confirmClear = false; scope.launch { clearTrack(container.trackRepository, team.id, team.raceId, container) } }, content = ComposableSingletonsMainActivity.clearTrackLabel) },
        dismissButton = { TextButton({ confirmClear = false }, content = ComposableSingletonsMainActivity.clearTrackCancelLabel) },
    )
    val settingsIntent = when (dialog) {
        LocationDialog.Off -> Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        else -> Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
    }
    if (dialog != LocationDialog.None) AlertDialog(
        onDismissRequest = { dialog = LocationDialog.None },
        title = if (dialog == LocationDialog.Off) ComposableSingletonsMainActivity.locationOffTitle else ComposableSingletonsMainActivity.permissionTitle,
        text = if (dialog == LocationDialog.Off) ComposableSingletonsMainActivity.locationOffText else ComposableSingletonsMainActivity.permissionText,
        confirmButton = {
            TextButton({ dialog = LocationDialog.None; activity.startActivity(settingsIntent) },
                content = if (dialog == LocationDialog.Off) ComposableSingletonsMainActivity.locationOffSettingsLabel else ComposableSingletonsMainActivity.permissionSettingsLabel)
        },
        dismissButton = {
            TextButton({ dialog = LocationDialog.None }, content = if (dialog == LocationDialog.Off) ComposableSingletonsMainActivity.locationOffCloseLabel else ComposableSingletonsMainActivity.permissionCloseLabel)
        },
    )
}
