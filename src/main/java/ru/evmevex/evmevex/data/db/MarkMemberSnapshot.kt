/*
 * Serializable member record for one mark; code defaults to null, so JSON without that key still
 * decodes.
 */
package ru.evmevex.evmevex.data.db

import kotlinx.serialization.Serializable

@Serializable
data class MarkMemberSnapshot(
    val numberInTeam: Int,
    val nfcUid: String?,
    val number: Int,
    val code: String? = null,
)
