/*
 * Implements the legend totals DAO over a Room database, with one adapter pair for upserts and a
 * query flow that reads the single row for a race. Writes run through performSuspending inside a
 * transaction. Reads are wrapped in createFlow, which watches the legend_meta table, so each write
 * to it makes observers re-run the query and receive the new row or null.
 */
package ru.evmevex.evmevex.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "LocalVariableName", "RedundantVisibilityModifier", "RedundantUnitReturnType")
public class LegendMetaDao_Impl(
  __db: RoomDatabase,
) : LegendMetaDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfLegendMetaEntity: EntityUpsertAdapter<LegendMetaEntity>
  init {
    this.__db = __db
    // The upsert adapter tries the insert first, and if that fails on a primary-key conflict it
    // runs the update with the same entity, so each raceId keeps exactly one row.
    this.__upsertAdapterOfLegendMetaEntity = EntityUpsertAdapter<LegendMetaEntity>(object :
        EntityInsertAdapter<LegendMetaEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `legend_meta` (`raceId`,`totalCost`,`scoringCount`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: LegendMetaEntity) {
        statement.bindLong(1, entity.raceId.toLong())
        statement.bindLong(2, entity.totalCost.toLong())
        statement.bindLong(3, entity.scoringCount.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<LegendMetaEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `legend_meta` SET `raceId` = ?,`totalCost` = ?,`scoringCount` = ? WHERE `raceId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: LegendMetaEntity) {
        statement.bindLong(1, entity.raceId.toLong())
        statement.bindLong(2, entity.totalCost.toLong())
        statement.bindLong(3, entity.scoringCount.toLong())
        // Parameter 4 binds raceId again for the WHERE clause, so the key column is rewritten with
        // its own value.
        statement.bindLong(4, entity.raceId.toLong())
      }
    })
  }

  public override suspend fun upsert(meta: LegendMetaEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __upsertAdapterOfLegendMetaEntity.upsert(_connection, meta)
  }

  public override fun observeForRace(raceId: Int): Flow<LegendMetaEntity?> {
    val _sql: String = "SELECT * FROM legend_meta WHERE raceId = ?"
    // The false flag runs the query outside a transaction, and the table list tells Room which
    // invalidations should re-run this block.
    return createFlow(__db, false, arrayOf("legend_meta")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, raceId.toLong())
        val _columnIndexOfRaceId: Int = getColumnIndexOrThrow(_stmt, "raceId")
        val _columnIndexOfTotalCost: Int = getColumnIndexOrThrow(_stmt, "totalCost")
        val _columnIndexOfScoringCount: Int = getColumnIndexOrThrow(_stmt, "scoringCount")
        val _result: LegendMetaEntity?
        if (_stmt.step()) {
          val _tmpRaceId: Int
          // The integer columns are read as Long and narrowed with toInt, which keeps only the low
          // 32 bits.
          _tmpRaceId = _stmt.getLong(_columnIndexOfRaceId).toInt()
          val _tmpTotalCost: Int
          _tmpTotalCost = _stmt.getLong(_columnIndexOfTotalCost).toInt()
          val _tmpScoringCount: Int
          _tmpScoringCount = _stmt.getLong(_columnIndexOfScoringCount).toInt()
          _result = LegendMetaEntity(_tmpRaceId,_tmpTotalCost,_tmpScoringCount)
        } else {
          _result = null
        }
        return@createFlow _result
      } finally {
        // Closing in finally releases the statement even when a column lookup throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
