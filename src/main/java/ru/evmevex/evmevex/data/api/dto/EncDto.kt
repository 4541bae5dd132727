/*
 * Serializable holder of two string fields, iv and ct, for kotlinx.serialization.
 */
package ru.evmevex.evmevex.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class EncDto(
    val iv: String,
    val ct: String,
)
