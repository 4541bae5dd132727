/*
 * Acts as the flow collector for captured scans: null emissions are ignored, and each non-null
 * CapturedScan is split into its code and uid and handed to scanScreenProcess with its time sample
 * and the shared mutex, player, roster and state holders.
 */
package ru.evmevex.evmevex.ui.scan

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.Mutex

import ru.evmevex.evmevex.CapturedScan
import ru.evmevex.evmevex.MainActivity
import ru.evmevex.evmevex.ScanInput
import ru.evmevex.evmevex.data.ScanFeedbackPlayer
import ru.evmevex.evmevex.data.db.TeamMemberItem
import ru.evmevex.evmevex.data.time.TimeSample

/**
 * Routes captured input ([CapturedScan]) through the same shared scan pipeline
 * ([scanScreenProcess]) as a live NFC tag, after clearing the pending scan.
 */
internal class ScanCaptureCollector(
    private val activity: MainActivity,
    private val mutex: Mutex,
    private val player: ScanFeedbackPlayer,
    private val roster: List<TeamMemberItem>,
    private val currentOnScanTag: State<suspend (ScanInput, TimeSample) -> ScanEvent>,
    private val diagnostic: MutableState<String>,
    private val session: MutableState<ScanSession>
) : FlowCollector<CapturedScan?> {
    override suspend fun emit(value: CapturedScan?) {
        // Null emissions return at once, without clearing pendingScan or calling the pipeline.
        val scan = value ?: return
        // This is cleared before the pipeline suspends, so pendingScan is already null while this
        // capture is being processed.
        activity.pendingScan.value = null
        // This passes the sample stored with the capture rather than taking a new one.
        scanScreenProcess(
            mutex, player, roster, currentOnScanTag, diagnostic, session,
            ScanInput.Captured(scan.code, scan.uid), scan.sample
        )
    }
}
