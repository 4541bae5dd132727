/*
 * Defines how one race's judge scans are sent with the source install id, returning the server's
 * post result.
 */
package ru.evmevex.evmevex.data

import ru.evmevex.evmevex.data.api.PostResult
import ru.evmevex.evmevex.data.api.dto.JudgeScanDto
import ru.evmevex.evmevex.data.api.dto.JudgeScanUploadResponse

/** Uploads one race's judge scans. */
interface JudgeScanUploader {
    suspend fun upload(raceId: Int, sourceInstallId: String, scans: List<JudgeScanDto>): PostResult<JudgeScanUploadResponse>
}
