/*
 * Uploads one batch of a team's track points for a race.
 */
package ru.evmevex.evmevex.data.track

import ru.evmevex.evmevex.data.api.PostResult
import ru.evmevex.evmevex.data.api.dto.TrackPointDto
import ru.evmevex.evmevex.data.api.dto.TrackUploadResponse

/**
 * Отправка батча точек трека команды.
 */
interface TrackUploader {
    /**
     * Suspends the caller; the server's reply comes back wrapped in PostResult.
     */
    suspend fun upload(
        raceId: Int,
        teamId: Int,
        points: List<TrackPointDto>,
    ): PostResult<TrackUploadResponse>
}
