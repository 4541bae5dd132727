/*
 * Serializable response body holding the accepted entries, each as a plain string.
 */
package ru.evmevex.evmevex.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class TrackUploadResponse(
    val accepted: List<String>,
)
