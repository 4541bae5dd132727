/*
 * Room table of NFC chip bindings: the composite key allows one row per team and member number
 * pair.
 */
package ru.evmevex.evmevex.data.db

import androidx.room.Entity

@Entity(
    tableName = "member_chip_bindings",
    primaryKeys = ["teamId", "numberInTeam"],
)
data class MemberChipBindingEntity(
    val teamId: Int,
    val numberInTeam: Int,
    val nfcUid: String,
    val participantNumber: Int,
)
