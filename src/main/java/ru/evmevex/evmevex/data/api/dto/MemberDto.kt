/*
 * Decodes a member's name and number_in_team JSON field into Kotlin properties.
 */
package ru.evmevex.evmevex.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MemberDto(
    val name: String,
    @SerialName("number_in_team") val numberInTeam: Int
)
