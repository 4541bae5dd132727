/*
 * Asks the sync coordinator to enter or exit local mode, maps the returned outcome to a message,
 * then clears the shared localModeBusy flag and shows that message as a toast on the main thread.
 * The coordinator call runs on the caller's dispatcher; only the final UI step switches to Main.
 */
package ru.evmevex.evmevex

import android.content.Context
import android.widget.Toast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.evmevex.evmevex.data.sync.LocalModeOutcome

// Switches local mode on or off and reports the outcome to the user.
internal suspend fun localModeChange(
    turnOn: Boolean,
    container: AppContainer,
    context: Context,
) {
    val outcome =
        if (turnOn) {
            container.syncCoordinator.enterLocalMode()
        } else {
            container.syncCoordinator.exitLocalMode()
        }
    // This when is an expression with no else branch, so any new outcome variant must get a
    // message here for the code to compile.
    val msg =
        when (outcome) {
            is LocalModeOutcome.PinnedUntil -> {
                // The format uses the device's default time zone, so the expiry reads as local
                // wall-clock time, such as "14:30".
                val hhmm =
                    SimpleDateFormat("HH:mm", Locale.US)
                        .format(Date(outcome.expiresAtMs))
                "Локальный режим до $hhmm" +
                    if (outcome.dataStale) " — данные не обновлены" else ""
            }
            LocalModeOutcome.LocalNoPin -> "Локальный режим не активен — данные обновлены из интернета"
            LocalModeOutcome.LocalUnreachable -> "Локальный сервер недоступен"
            LocalModeOutcome.CloudUpdated -> "Обновлено из интернета"
            LocalModeOutcome.Offline -> "Нет соединения"
            LocalModeOutcome.NoRace -> "Нет данных о гонках"
        }
    // Clear the busy flag and show the toast on the main thread.
    withContext(Dispatchers.Main) {
        container.localModeBusy.value = false
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
