package ru.evmevex.evmevex.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Totals of a race's legend summary, one row per race.
 */
@Entity(tableName = "legend_meta")
data class LegendMetaEntity(
    @PrimaryKey val raceId: Int,
    val totalCost: Int,
    val scoringCount: Int,
)
