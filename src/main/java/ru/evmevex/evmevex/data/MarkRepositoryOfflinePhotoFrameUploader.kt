/*
 * PhotoFrameUploader that returns PostResult.Offline for any frame, without reading its bytes or
 * doing any I/O.
 */
package ru.evmevex.evmevex.data

import ru.evmevex.evmevex.data.api.PostResult

/** [PhotoFrameUploader] that always reports offline. */
internal object OfflinePhotoFrameUploader : PhotoFrameUploader {
    override suspend fun upload(raceId: Int, fileName: String, contentType: String, bytes: ByteArray): PostResult<Unit> =
        PostResult.Offline
}
