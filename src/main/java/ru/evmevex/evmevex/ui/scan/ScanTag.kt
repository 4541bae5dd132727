package ru.evmevex.evmevex.ui.scan

import android.nfc.Tag

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import kotlinx.coroutines.sync.Mutex

import ru.evmevex.evmevex.ScanInput
import ru.evmevex.evmevex.data.ScanFeedbackPlayer
import ru.evmevex.evmevex.data.db.TeamMemberItem
import ru.evmevex.evmevex.data.time.TimeSample

/**
 * Sends a live NFC [tag] with its time [sample] through the shared scan pipeline
 * ([scanScreenProcess]).
 */
internal suspend fun scanTag(
    tag: Tag,
    sample: TimeSample,
    mutex: Mutex,
    player: ScanFeedbackPlayer,
    roster: List<TeamMemberItem>,
    currentOnScanTag: State<suspend (ScanInput, TimeSample) -> ScanEvent>,
    diagnostic: MutableState<String>,
    session: MutableState<ScanSession>
) = scanScreenProcess(mutex, player, roster, currentOnScanTag, diagnostic, session, ScanInput.Live(tag), sample)
