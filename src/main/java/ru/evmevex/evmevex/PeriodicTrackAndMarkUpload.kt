package ru.evmevex.evmevex

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.evmevex.evmevex.data.MarkRepository
import ru.evmevex.evmevex.data.track.TrackRepository

/**
 * Бесконечный цикл: каждые 5 минут fire-and-forget запуски выгрузки треков и
 * отметок через applicationScope — цикл не ждёт их завершения.
 */
suspend fun periodicTrackAndMarkUpload(
    container: AppContainer,
    trackRepo: TrackRepository,
    markRepo: MarkRepository,
) {
    // This only ends when the calling coroutine is cancelled. The launched uploads belong to
    // applicationScope, not the caller.
    while (true) {
        // Tracks and marks are launched separately so that a slow track upload does not hold back
        // marks.
        container.applicationScope.launch { uploadPendingTracks(trackRepo) }
        container.applicationScope.launch { uploadPendingMarks(markRepo) }
        // 300000 ms is 5 minutes. The loop never waits for the two launches, so a new round can
        // start while an earlier upload is still running.
        delay(300000L)
    }
}
