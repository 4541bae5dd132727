/*
 * Room database over thirteen entity tables, at schema version 1 with no exported schema.
 * Converters store list columns as JSON text. AppDao is generated by Room, and LegendMetaDao is
 * built by hand over the same instance.
 */
package ru.evmevex.evmevex.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import ru.evmevex.evmevex.data.PendingFrame

@Database(
    entities = [
        RaceEntity::class, TeamEntity::class, SelectedTeamEntity::class, CheckpointEntity::class,
        TagEntity::class, MemberTagEntity::class, MemberChipBindingEntity::class, MarkEntity::class,
        PendingFrame::class, TrackPointEntity::class, JudgeScanEntity::class, LegendMetaEntity::class,
        SyncStateEntity::class,
    ],
    version = 1,
    exportSchema = false,
)
@TypeConverters(Converters::class, MarkMemberSnapshotListConverter::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun dao(): AppDao

    /** The hand-written DAO; a non-abstract getter so the processor generates no second one. */
    fun legendMetaDao(): LegendMetaDao = LegendMetaDao_Impl(this)
}
