/*
 * Serializable request body pairing a team id, sent under the JSON key team_id, with its track
 * points.
 */
package ru.evmevex.evmevex.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TrackUploadRequest(
    @SerialName("team_id") val teamId: Int,
    val points: List<TrackPointDto>,
)
