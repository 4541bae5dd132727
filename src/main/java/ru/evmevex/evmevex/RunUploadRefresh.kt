package ru.evmevex.evmevex

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.supervisorScope

import ru.evmevex.evmevex.data.MarkRepository
import ru.evmevex.evmevex.data.track.TrackRepository

/**
 * Runs the repository syncs and clears the upload-refreshing flag once they finish,
 * whether they succeed or fail.
 */
internal suspend fun runUploadRefresh(
    trackRepo: TrackRepository,
    markRepo: MarkRepository,
    container: AppContainer,
    uploadRefreshing: MutableState<Boolean>,
) {
    try {
        // supervisorScope so one failing sync doesn't cancel its siblings.
        supervisorScope {
            // supervisorScope returns only after all three children finish, so the flag is cleared
            // after every sync, not just the returned one.
            launchRepoSyncs(trackRepo, markRepo, container)
        }
    } finally {
        // In finally so cancellation or a thrown sync error still clears the flag.
        uploadRefreshing.value = false
    }
}
