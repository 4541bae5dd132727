/*
 * Upload reply holding the accepted entries as a list of strings.
 */
package ru.evmevex.evmevex.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class MarkUploadResponse(
    val accepted: List<String>,
)
