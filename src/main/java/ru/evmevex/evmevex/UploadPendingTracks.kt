package ru.evmevex.evmevex

import ru.evmevex.evmevex.data.track.TrackRepository

/**
 * Выгрузка ожидающих треков: см. [TrackRepository.uploadAllPending].
 */
suspend fun uploadPendingTracks(trackRepo: TrackRepository) {
    // Same call the periodic loop makes, so both paths upload the same pending tracks.
    trackRepo.uploadAllPending()
}
