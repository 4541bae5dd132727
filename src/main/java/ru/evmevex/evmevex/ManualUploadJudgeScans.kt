package ru.evmevex.evmevex

import ru.evmevex.evmevex.data.JudgeScanRepository

/**
 * Разовая выгрузка judge-сканов, симметрично [manualUploadTracks]: тот же
 * [JudgeScanRepository.uploadAllPending], что и в [periodicJudgeScanUpload].
 */
suspend fun manualUploadJudgeScans(judgeScanRepository: JudgeScanRepository) {
    // This is awaited, unlike the periodic launch, so the caller resumes only after this upload
    // returns.
    judgeScanRepository.uploadAllPending()
}
