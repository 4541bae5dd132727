/*
 * Binds a chip-binding entity into a plain INSERT with no conflict clause, so inserting a teamId
 * and numberInTeam pair that already exists fails on the primary key.
 */
package ru.evmevex.evmevex.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

public class MemberChipBindingInsertAdapter : EntityInsertAdapter<MemberChipBindingEntity>() {
  protected override fun createQuery(): String =
      "INSERT INTO `member_chip_bindings` (`teamId`,`numberInTeam`,`nfcUid`,`participantNumber`) VALUES (?,?,?,?)"

  /**
   * Indexes 1 to 4 follow the column order written in createQuery.
   */
  protected override fun bind(statement: SQLiteStatement, entity: MemberChipBindingEntity) {
    statement.bindLong(1, entity.teamId.toLong())
    statement.bindLong(2, entity.numberInTeam.toLong())
    statement.bindText(3, entity.nfcUid)
    statement.bindLong(4, entity.participantNumber.toLong())
  }
}
