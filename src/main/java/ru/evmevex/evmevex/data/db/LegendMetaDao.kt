/*
 * Declares Room access to per-race legend totals: one upsert write and one flow that re-emits when
 * the table changes.
 */
package ru.evmevex.evmevex.data.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface LegendMetaDao {

    @Upsert
    suspend fun upsert(meta: LegendMetaEntity)

    @Query("SELECT * FROM legend_meta WHERE raceId = :raceId")
    fun observeForRace(raceId: Int): Flow<LegendMetaEntity?>
}
