/*
 * One judge-scan upload pass, launched unawaited every 60 seconds by periodicJudgeScanUpload.
 */
package ru.evmevex.evmevex

import ru.evmevex.evmevex.data.JudgeScanRepository

/**
 * Delegates to [JudgeScanRepository.uploadAllPending].
 */
suspend fun uploadJudgeScans(judgeScanRepository: JudgeScanRepository) {
    judgeScanRepository.uploadAllPending()
}
