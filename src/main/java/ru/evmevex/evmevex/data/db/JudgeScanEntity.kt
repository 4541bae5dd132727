package ru.evmevex.evmevex.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A single accepted judge scan.
 *
 * `uploadedLocal` and `uploadedCloud` are separate, independently-updated flags for the
 * two upload paths.
 */
@Entity(
    tableName = "judge_scans",
    indices = [
        Index(value = ["raceId", "takenAt", "nfcUid"], unique = true),
    ],
)
/**
 * The unique index on raceId, takenAt and nfcUid makes a second insert of the same tag at the same
 * instant in the same race a constraint conflict, so repeated reads of one scan cannot be stored
 * twice.
 */
data class JudgeScanEntity(
    @PrimaryKey val id: String,
    val raceId: Int,
    val eventType: String,
    val participantNumber: Int,
    val nfcUid: String,
    val takenAt: Long,
    val trustedTakenAt: Long? = null,
    val elapsedRealtimeAt: Long,
    val bootCount: Int? = null,
    val sourceInstallId: String,
    val uploadedLocal: Boolean = false,
    val uploadedCloud: Boolean = false,
)
