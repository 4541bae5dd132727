package ru.evmevex.evmevex

import ru.evmevex.evmevex.data.MarkRepository

/**
 * Разовая выгрузка отметок, симметрично [manualUploadTracks]: тот же
 * [MarkRepository.uploadAllPending], что и в периодическом цикле.
 */
suspend fun manualUploadMarks(markRepo: MarkRepository) { markRepo.uploadAllPending() }
