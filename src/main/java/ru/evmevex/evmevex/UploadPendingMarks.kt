package ru.evmevex.evmevex

import ru.evmevex.evmevex.data.MarkRepository

/**
 * Выгрузка ожидающих отметок: см. [MarkRepository.uploadAllPending].
 */
suspend fun uploadPendingMarks(markRepo: MarkRepository) {
    // Same call the periodic loop makes, so both paths upload the same pending marks.
    markRepo.uploadAllPending()
}
