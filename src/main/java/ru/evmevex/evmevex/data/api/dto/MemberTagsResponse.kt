/*
 * Wraps the member_tags JSON array as a list of MemberTagDto entries.
 */
package ru.evmevex.evmevex.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MemberTagsResponse(
    @SerialName("member_tags") val memberTags: List<MemberTagDto>
)
