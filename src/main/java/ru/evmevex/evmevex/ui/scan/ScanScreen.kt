/*
 * Runs the scan overlay, where a KP chip and the members' bracelets make one mark. onScanTag
 * unlocks the KP chip against the race legend and starts a take, or looks up a bracelet's binding
 * and adds the member. Live tags come through MainActivity.onTagForMark, and captured ones through
 * pendingScan. Both go through scanScreenProcess under one mutex, using the handler kept current
 * by rememberUpdatedState. ScanTakeState holds the take in progress: its mark, KP, the members
 * present and those buffered before any KP. Confetti plays once every member is present.
 */
package ru.evmevex.evmevex.ui.scan

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.dp
import kotlin.math.sin
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import ru.evmevex.evmevex.AppContainer
import ru.evmevex.evmevex.MainActivity
import ru.evmevex.evmevex.NfcState
import ru.evmevex.evmevex.ReadChipCodeAction
import ru.evmevex.evmevex.ScanInput
import ru.evmevex.evmevex.ScanTakeState
import ru.evmevex.evmevex.addMemberToMark
import ru.evmevex.evmevex.attachCurrentLocation
import ru.evmevex.evmevex.closeScanOverlayUpload
import ru.evmevex.evmevex.data.UnlockOutcome
import ru.evmevex.evmevex.data.crypto.LegendCrypto
import ru.evmevex.evmevex.data.db.MarkMemberSnapshot
import ru.evmevex.evmevex.data.db.TeamEntity
import ru.evmevex.evmevex.data.normalizeNfcUid
import ru.evmevex.evmevex.data.time.TimeSample
import ru.evmevex.evmevex.startKpTake

/**
 * The scan overlay: a KP chip and the members' bracelets, in any order, make one mark. While
 * open every tag goes to it through [MainActivity.onTagForMark].
 */
@Composable
internal fun ScanScreen(container: AppContainer, activity: MainActivity, team: TeamEntity, onClose: () -> Unit) {
    val scope = rememberCoroutineScope()
    val roster = team.members
    // Shared by the live-tag path and the pending-scan collector, so reads from both run one at a
    // time.
    val mutex = remember { Mutex() }
    val session = remember { mutableStateOf(ScanSession()) }
    val diagnostic = remember { mutableStateOf("") }
    val scanTake = remember { ScanTakeState() }
    // Used only to label the member chips; the handler reads bindings from the repository itself.
    val bindings by remember(team.id) { container.memberChipBindingRepository.observeForTeam(team.id) }.collectAsState(emptyList())
    val markRepo = container.markRepository

    // Live tags are read on the IO dispatcher, and their UID is normalized. Captured input already
    // carries the code and UID.
    val onScanTag: suspend (ScanInput, TimeSample) -> ScanEvent = scan@{ input, sample ->
        val (code, uid) = when (input) {
            is ScanInput.Live -> withContext(Dispatchers.IO) { ReadChipCodeAction(input)() } to normalizeNfcUid(input.tag.id)
            is ScanInput.Captured -> input.code to input.uid
        }
        // A chip with a code is a KP. A chip without one is treated as a member bracelet and found
        // by its UID.
        if (code != null) {
            // Revealed and IdentityOnly both give the checkpoint. Unknown gives null, which ends
            // in the "not from the legend" BadKp below. Failed returns its own reason.
            val cpId = when (val u = container.legendRepository.unlock(team.raceId, code)) {
                is UnlockOutcome.Revealed -> u.checkpointId
                is UnlockOutcome.IdentityOnly -> u.checkpointId
                UnlockOutcome.Unknown -> null
                is UnlockOutcome.Failed -> return@scan ScanEvent.BadKp(u.reason)
            }
            // Takes the current list once.
            val cp = container.legendRepository.observeCheckpoints(team.raceId).first().find { it.id == cpId }
            if (cp == null) {
                ScanEvent.BadKp("Чип не из легенды этой гонки")
            } else {
                val event = ScanEvent.Kp(cp.id, cp.number, cp.cost, uid, LegendCrypto.hex(code))
                // Only a different KP starts a new take; scanning the same KP again just returns
                // the event. Example: bracelets 2 and 3, then KP 5, gives startKpTake {2, 3}, sets
                // present to {2, 3} and empties the buffer.
                if (scanTake.checkpointId != cp.id) {
                    val markId = startKpTake(markRepo, team.raceId, team.id, event, roster.size, scanTake.buffer.toSet(), sample, scanTake)
                    scanTake.markId = markId
                    scanTake.checkpointId = cp.id
                    scanTake.expectedCount = roster.size
                    scanTake.present.clear()
                    scanTake.present += scanTake.buffer
                    scanTake.buffer.clear()
                    scanTake.lastScanAt = sample.wallMs
                    // The location is attached on the application scope, so it does not hold the
                    // mutex or depend on the screen.
                    container.applicationScope.launch { attachCurrentLocation(markRepo, markId, container) }
                }
                event
            }
        } else {
            // Reads the bindings once from the repository rather than from the collected list.
            val b = container.memberChipBindingRepository.observeForTeam(team.id).first().find { it.nfcUid == uid }
            if (b == null) {
                ScanEvent.UnboundChip
            } else {
                val snapshot = MarkMemberSnapshot(b.numberInTeam, uid, b.participantNumber)
                // The snapshot is kept whether or not a take has started yet.
                scanTake.snapshots[b.numberInTeam] = snapshot
                scanTake.lastScanAt = sample.wallMs
                val markId = scanTake.markId
                val cpId = scanTake.checkpointId
                // With no take yet, the member waits in the buffer. Otherwise the member is added
                // to the mark only the first time; repeat scans still return a Member event and
                // play its cue.
                if (markId == null || cpId == null) scanTake.buffer += b.numberInTeam
                else if (scanTake.present.add(b.numberInTeam)) addMemberToMark(markRepo, markId, cpId, snapshot, scanTake, sample)
                ScanEvent.Member(b.numberInTeam)
            }
        }
    }
    // Lets the installed callbacks and the collector always call the newest lambda, with its
    // current team and roster.
    val currentOnScanTag = rememberUpdatedState(onScanTag)

    DisposableEffect(activity) {
        // The trusted clock is sampled when the tag arrives, before the wait for the mutex, so
        // queueing does not shift the mark time.
        activity.onTagForMark = { tag ->
            val sample = activity.trustedClock.sample()
            scope.launch { scanTag(tag, sample, mutex, activity.scanFeedback, roster, currentOnScanTag, diagnostic, session) }
        }
        ScanDisposeEffect(activity)
    }
    LaunchedEffect(Unit) {
        // Collects for as long as the overlay is composed.
        activity.pendingScan.collect(ScanCaptureCollector(activity, mutex, activity.scanFeedback, roster, currentOnScanTag, diagnostic, session))
    }

    val s = session.value
    // A member shows as filled when present in the session, with the participant number and the
    // bound flag taken from their binding.
    val chips = roster.map { m ->
        ScanChip(bindings.find { it.numberInTeam == m.numberInTeam }?.participantNumber, m.name, m.numberInTeam in s.present,
            bindings.any { it.numberInTeam == m.numberInTeam })
    }
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(s.kp?.let { "КП ${it.number} · ${it.cost} очк." } ?: "Приложите чип КП", Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
                IconButton(onClose, content = ComposableSingletonsScanScreen.closeIcon)
            }
            LazyColumn(Modifier.weight(1f)) {
                item(content = ComposableSingletonsScanScreen.anyOrderHint)
                if (activity.nfcState != NfcState.Available) item(content = ComposableSingletonsScanScreen.nfcUnavailableBanner)
                items(chips) { c ->
                    FilterChip(c.filled, {}, {
                        Text("${c.name}${c.chipNumber?.let { " · № $it" } ?: ""}${if (!c.bound) " · браслет не привязан" else ""}")
                    }, Modifier.padding(horizontal = 16.dp))
                }
                if (diagnostic.value.isNotEmpty()) item { AssistChip({}, { Text(diagnostic.value) }, Modifier.padding(16.dp)) }
            }
            Button({
                // Closes first, then uploads on the application scope, so the upload outlives the
                // overlay.
                onClose()
                container.applicationScope.launch { closeScanOverlayUpload(markRepo, team.raceId, team.id) }
            }, Modifier.fillMaxWidth().padding(16.dp), content = ComposableSingletonsScanScreen.doneLabel)
        }
        // Confetti leaves the composition when this turns false, so it plays again if it turns
        // true again.
        if (s.allPresent(roster)) Confetti()
    }
}

@Composable
private fun Confetti() {
    val colors = listOf(Color(0xFFE53935), Color(0xFF43A047), Color(0xFF1E88E5), Color(0xFFFDD835), Color(0xFF8E24AA))
    // Sixty pieces are randomized once per composition of Confetti and reused every frame.
    val pieces = remember {
        List(60) {
            ConfettiPiece(
                Random.nextFloat(), colors.random(), 6f + Random.nextFloat() * 6f, 1f + Random.nextFloat() * 3f, Random.nextFloat() * 360f,
                Random.nextFloat() * 0.2f - 0.1f, 0.8f + Random.nextFloat() * 0.4f, Random.nextFloat() * 0.3f, Random.nextFloat() * 0.05f,
                Random.nextBoolean(),
            )
        }
    }
    val progress = remember { Animatable(0f) }
    // Progress goes from 0 to 1 over 2500 ms, once.
    LaunchedEffect(Unit) { progress.animateTo(1f, tween(2500)) }
    Canvas(Modifier.fillMaxSize()) {
        for (p in pieces) {
            // Each piece's own time starts after its delay. Example: with a delay of 0.2 and
            // progress 0.6, t = 0.4 / 0.8 = 0.5. Pieces at t 0 or 1 are skipped, so a piece is
            // hidden before its start and after it finishes.
            val t = ((progress.value - p.delayFraction) / (1f - p.delayFraction)).coerceIn(0f, 1f)
            if (t <= 0f || t >= 1f) continue
            // x is a fraction of the width: a start, a linear drift and a sine wobble. y falls to
            // fallFraction of the height.
            val x = (p.xStart + p.drift * t + p.wobble * sin(t * 20f)) * size.width
            val y = t * p.fallFraction * size.height
            // The size is in dp, converted to pixels with the canvas density.
            val px = p.sizeDp * density
            if (p.circle) drawCircle(p.color, px / 2, Offset(x, y))
            else rotate(p.startAngle + 360f * p.turns * t, Offset(x, y)) { drawRect(p.color, Offset(x - px / 2, y - px / 4), Size(px, px / 2)) }
        }
    }
}
