package ru.evmevex.evmevex

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import ru.evmevex.evmevex.data.MarkRepository
import ru.evmevex.evmevex.data.track.TrackRepository

/**
 * Launches the three repository syncs (track, mark, container) as sibling children
 * of the receiver scope and returns the job of the last one.
 */
internal fun CoroutineScope.launchRepoSyncs(
    trackRepo: TrackRepository,
    markRepo: MarkRepository,
    container: AppContainer,
): Job {
    // The launches are not joined here; the caller's scope waits for all three, and a failure in
    // one cancels the others unless that scope is a supervisor.
    launch { uploadPendingTracks(trackRepo) }
    launch { uploadPendingMarks(markRepo) }
    return launch { uploadJudgeScans(container.judgeScanRepository) }
}
