package ru.evmevex.evmevex.ui.scan

/**
 * Maps a scan outcome to its feedback kind: Kp and Member are Success;
 * an unbound chip or a bad checkpoint is Failure.
 */
fun feedbackFor(event: ScanEvent): ScanFeedbackKind = when (event) {
    is ScanEvent.Kp, is ScanEvent.Member -> ScanFeedbackKind.Success
    // Neutral is never returned here; every ScanEvent maps to Success or Failure, and the
    // exhaustive when forces a new event type to be mapped.
    ScanEvent.UnboundChip, is ScanEvent.BadKp -> ScanFeedbackKind.Failure
}
