/*
 * Shows the app settings: theme, the economy track switch, local mode, and two reset actions
 * behind a confirmation. Theme and economy only call back to the caller. The local-mode switch
 * sets the shared busy flag, runs localModeChange on the application scope, then reads whether a
 * server pin exists. The reset actions share one dialog chosen by DebugConfirmKind and run on the
 * IO dispatcher.
 */
package ru.evmevex.evmevex.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.evmevex.evmevex.AppContainer
import ru.evmevex.evmevex.clearDatabase
import ru.evmevex.evmevex.clearSelectedTeam
import ru.evmevex.evmevex.localModeChange
import ru.evmevex.evmevex.ui.theme.ThemeMode

@Composable
internal fun SettingsScreen(
    container: AppContainer, themeMode: ThemeMode, onThemeMode: (ThemeMode) -> Unit, economy: Boolean, onEconomy: (Boolean) -> Unit,
    onAdmin: () -> Unit, onBack: () -> Unit,
) {
    val context = LocalContext.current
    // Shared container state. While it is true, the local-mode switch is disabled.
    val busy by container.localModeBusy.collectAsState()
    // Taken once from the pin, and updated only after a toggle finishes.
    var localOn by remember { mutableStateOf(container.syncCoordinator.pin != null) }
    var confirm by remember { mutableStateOf<DebugConfirmKind?>(null) }
    // A pointer handler on the whole column catches taps anywhere on the screen.
    Column(Modifier.fillMaxSize().pointerInput(Unit, settingsScreenTapHandler).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onBack, content = SettingsScreenComposableSingletons.backIcon)
            SettingsScreenComposableSingletons.settingsTitle()
        }
        SettingsScreenComposableSingletons.themeLabel()
        // mapOf keeps insertion order, so the options appear as system, light, then dark.
        mapOf(ThemeMode.System to "Как в системе", ThemeMode.Light to "Светлая", ThemeMode.Dark to "Тёмная").forEach { (mode, label) ->
            Row(Modifier.clickable { onThemeMode(mode) }, verticalAlignment = Alignment.CenterVertically) {
                RadioButton(themeMode == mode, { onThemeMode(mode) })
                Text(label)
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Экономный режим трека", Modifier.weight(1f))
            Switch(economy, onEconomy)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Локальный режим", Modifier.weight(1f))
            // The switch flips at once. Busy is set before launching, so a second toggle is
            // already disabled. After localModeChange, the switch shows the real pin state.
            Switch(localOn, { on ->
                localOn = on
                container.localModeBusy.value = true
                container.applicationScope.launch {
                    localModeChange(on, container, context)
                    // Once the switch is done, show whether the local server is really pinned.
                    localOn = container.syncCoordinator.pin != null
                }
            }, enabled = !busy)
        }
        OutlinedButton({ confirm = DebugConfirmKind.ResetTeam }) { Text("Сбросить команду") }
        OutlinedButton({ confirm = DebugConfirmKind.ClearDatabase }) { Text("Очистить базу данных") }
        OutlinedButton(onAdmin) { Text("Судейский режим") }
    }
    // One dialog serves both actions; its title and its action depend on the chosen kind.
    confirm?.let { kind ->
        AlertDialog(
            onDismissRequest = { confirm = null },
            title = { Text(if (kind == DebugConfirmKind.ResetTeam) "Сбросить выбранную команду?" else "Удалить все данные?") },
            confirmButton = {
                TextButton({
                    // The dialog closes first. The work runs on the application scope, so it
                    // continues after the screen leaves.
                    confirm = null
                    container.applicationScope.launch(Dispatchers.IO) {
                        // Any kind other than ResetTeam clears the database.
                        if (kind == DebugConfirmKind.ResetTeam) clearSelectedTeam(container.teamRepository) else clearDatabase(container)
                    }
                }) { Text("Да") }
            },
            dismissButton = { TextButton({ confirm = null }, content = SettingsScreenComposableSingletons.cancelLabel) },
        )
    }
}
