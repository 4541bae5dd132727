package ru.evmevex.evmevex

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Фоновая выгрузка judge-сканов каждые 60 с. Fire-and-forget через
 * `applicationScope` — цикл не ждёт завершения выгрузки.
 */
suspend fun periodicJudgeScanUpload(container: AppContainer) {
    while (true) {
        container.applicationScope.launch { uploadJudgeScans(container.judgeScanRepository) }
        // 60000 ms is 60 seconds. The next launch does not wait for the previous upload, so runs
        // may overlap.
        delay(60000L)
    }
}
