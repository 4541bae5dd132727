/*
 * MarkUploader that returns PostResult.Offline for any input and does no I/O, so a caller's upload
 * loop records an offline outcome.
 */
package ru.evmevex.evmevex.data

import ru.evmevex.evmevex.data.api.PostResult
import ru.evmevex.evmevex.data.api.dto.MarkDto
import ru.evmevex.evmevex.data.api.dto.MarkUploadResponse

/** [MarkUploader] that always reports offline. */
internal object OfflineMarkUploader : MarkUploader {
    override suspend fun upload(raceId: Int, teamId: Int, sourceInstallId: String, marks: List<MarkDto>): PostResult<MarkUploadResponse> =
        PostResult.Offline
}
