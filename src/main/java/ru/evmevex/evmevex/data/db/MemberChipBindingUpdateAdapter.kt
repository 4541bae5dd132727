/*
 * Builds the UPDATE that Room runs for a chip-binding entity, rewriting every column of the row
 * whose composite key matches the entity's own teamId and numberInTeam.
 */
package ru.evmevex.evmevex.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

public class MemberChipBindingUpdateAdapter : EntityDeleteOrUpdateAdapter<MemberChipBindingEntity>()
    {
  protected override fun createQuery(): String =
      "UPDATE `member_chip_bindings` SET `teamId` = ?,`numberInTeam` = ?,`nfcUid` = ?,`participantNumber` = ? WHERE `teamId` = ? AND `numberInTeam` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: MemberChipBindingEntity) {
    statement.bindLong(1, entity.teamId.toLong())
    statement.bindLong(2, entity.numberInTeam.toLong())
    statement.bindText(3, entity.nfcUid)
    statement.bindLong(4, entity.participantNumber.toLong())
    // Indexes 5 and 6 repeat the key for the WHERE clause, so key columns are rewritten to the
    // same values and no row changes if that key is absent.
    statement.bindLong(5, entity.teamId.toLong())
    statement.bindLong(6, entity.numberInTeam.toLong())
  }
}
