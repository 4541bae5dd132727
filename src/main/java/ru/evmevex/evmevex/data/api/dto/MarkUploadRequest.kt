/*
 * Upload body carrying one team's marks and the install they came from, with snake-case JSON names
 * for both ids.
 */
package ru.evmevex.evmevex.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MarkUploadRequest(
    @SerialName("team_id")
    val teamId: Int,
    @SerialName("source_install_id")
    val sourceInstallId: String,
    val marks: List<MarkDto>,
)
