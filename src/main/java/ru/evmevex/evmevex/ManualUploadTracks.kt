package ru.evmevex.evmevex

import ru.evmevex.evmevex.data.track.TrackRepository

/**
 * Разовая выгрузка треков — тот же [TrackRepository.uploadAllPending], что и в
 * периодическом цикле.
 */
suspend fun manualUploadTracks(trackRepo: TrackRepository) { trackRepo.uploadAllPending() }
