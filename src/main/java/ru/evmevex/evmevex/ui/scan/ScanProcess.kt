/*
 * Holds the scan overlay's state and turns each tag read into an update of it. ScanSession is an
 * immutable value of the current KP, the members present and the last event. scanScreenProcess
 * runs one read at a time under the mutex: it calls the current handler, plays the feedback cue,
 * updates the session, then sets the status text. NfcUnavailableBanner is the warning shown when
 * NFC is off or missing.
 */
package ru.evmevex.evmevex.ui.scan

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import ru.evmevex.evmevex.ScanInput
import ru.evmevex.evmevex.data.ScanFeedbackPlayer
import ru.evmevex.evmevex.data.db.TeamMemberItem
import ru.evmevex.evmevex.data.time.TimeSample

/** What the scan overlay shows: the KP taken (if any) and the members present. */
data class ScanSession(
    val kp: ScanEvent.Kp? = null,
    val present: Set<Int> = emptySet(),
    val last: ScanEvent? = null,
) {
    /**
     * True only when a KP is set, the roster is not empty, and every member's number is present.
     * Example: for a roster of 1, 2 and 3 with {1, 2} present, the result is false.
     */
    fun allPresent(roster: List<TeamMemberItem>) = kp != null && roster.isNotEmpty() && roster.all { it.numberInTeam in present }
}

/** One read through the screen's handler: the event, its feedback cue and the session update. */
internal suspend fun scanScreenProcess(
    mutex: Mutex,
    player: ScanFeedbackPlayer,
    roster: List<TeamMemberItem>,
    currentOnScanTag: State<suspend (ScanInput, TimeSample) -> ScanEvent>,
    diagnostic: MutableState<String>,
    session: MutableState<ScanSession>,
    input: ScanInput,
    sample: TimeSample,
) = mutex.withLock {
    // The handler is read at call time, so the latest lambda runs. The mutex keeps two reads from
    // interleaving their session reads and writes.
    val event = currentOnScanTag.value(input, sample)
    // The cue plays before the session changes.
    player.play(feedbackFor(event))
    val s = session.value
    // Example: with KP A and {1, 2} present, scanning A again keeps {1, 2}, while scanning B
    // empties the set. Adding a number already present leaves the set unchanged.
    session.value = when (event) {
        // Members counted for another KP are not present at this one.
        is ScanEvent.Kp -> s.copy(kp = event, present = if (s.kp == null || s.kp.checkpointId == event.checkpointId) s.present else emptySet(), last = event)
        is ScanEvent.Member -> s.copy(present = s.present + event.numberInTeam, last = event)
        else -> s.copy(last = event)
    }
    // A member missing from the roster is shown under a generic label.
    diagnostic.value = when (event) {
        is ScanEvent.Kp -> "КП ${event.number} взят"
        is ScanEvent.Member -> "${roster.find { it.numberInTeam == event.numberInTeam }?.name ?: "Участник"} отмечен"
        ScanEvent.UnboundChip -> "Чип не привязан к команде"
        is ScanEvent.BadKp -> event.reason
    }
}

@Composable
fun NfcUnavailableBanner(modifier: Modifier = Modifier) {
    // Uses the theme's error container colours.
    Box(modifier.fillMaxWidth().background(MaterialTheme.colorScheme.errorContainer).padding(12.dp)) {
        Text("NFC выключен или недоступен — включите NFC в настройках", color = MaterialTheme.colorScheme.onErrorContainer)
    }
}
