/*
 * Pairs a member number with the nfc_uid string from JSON.
 */
package ru.evmevex.evmevex.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MemberTagDto(
    val number: Int,
    @SerialName("nfc_uid") val nfcUid: String
)
