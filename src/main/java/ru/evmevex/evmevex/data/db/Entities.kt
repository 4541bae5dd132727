/*
 * Room row types, two plain result shapes (TrackScope and UploadCounts) and the Converters that
 * store List<Int>, List<String> and List<TeamMemberItem> columns as JSON strings. Server copies
 * use server ids or composite keys that include raceId, while marks and track points use string
 * ids. Their uploadedLocal and uploadedCloud flags start false and feed AppDao's pending queries.
 */
package ru.evmevex.evmevex.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import ru.evmevex.evmevex.data.track.TrackPointLike

/** A race; [active] races are current, the others archive; [registrationOpen] drives its pill. */
@Entity(tableName = "races")
data class RaceEntity(
    @PrimaryKey val id: Int,
    val name: String,
    val date: String,
    val active: Boolean,
    val registrationOpen: Boolean,
)

/**
 * Serializable so that Converters can store a team's members as one JSON column.
 */
@Serializable
data class TeamMemberItem(val numberInTeam: Int, val name: String)

@Entity(tableName = "teams")
data class TeamEntity(
    @PrimaryKey val id: Int,
    val raceId: Int,
    val teamname: String,
    val startNumber: String,
    val members: List<TeamMemberItem>,
)

/** The team picked for a race; the latest row is the selection. */
@Entity(tableName = "selected_team")
data class SelectedTeamEntity(
    @PrimaryKey val raceId: Int,
    val teamId: Int?,
    val selectedAt: Long,
)

/** A legend checkpoint; an encrypted one keeps iv/ct until [revealed]. */
@Entity(tableName = "checkpoints")
data class CheckpointEntity(
    @PrimaryKey val id: Int,
    val raceId: Int,
    val number: Int,
    val cost: Int,
    val type: String,
    val description: String?,
    val encrypted: Boolean,
    val iv: String?,
    val ct: String?,
    val color: String,
    val revealed: Boolean = false,
)

/**
 * The composite key lets the same bid exist in different races. Within one race, upserting a tag
 * with an existing bid replaces the old row.
 */
@Entity(tableName = "tags", primaryKeys = ["raceId", "bid"])
data class TagEntity(
    val raceId: Int,
    val bid: String,
    val checkpointId: Int,
    val checkMethod: String,
    val iv: String?,
    val ct: String?,
)

/** A bracelet of the race's pool. */
@Entity(tableName = "member_tags", primaryKeys = ["raceId", "nfcUid"])
data class MemberTagEntity(val raceId: Int, val number: Int, val nfcUid: String)

/**
 * present holds member numbers as a JSON list. photoPaths and the loc columns default to empty or
 * null, so a mark can be stored before photos or a fix exist. Changing any column after a send
 * keeps the mark pending, as enforced by AppDao.marksUploaded.
 */
@Entity(tableName = "marks")
data class MarkEntity(
    @PrimaryKey val id: String,
    val raceId: Int,
    val teamId: Int,
    val checkpointId: Int,
    val pointNumber: Int,
    val pointCost: Int,
    val method: String,
    val cpCode: String?,
    val cpUid: String?,
    val present: List<Int>,
    val presentDetails: List<MarkMemberSnapshot>?,
    val expectedCount: Int,
    val complete: Boolean,
    val trustedTakenAt: Long?,
    val takenAt: Long,
    val elapsedRealtimeAt: Long,
    val bootCount: Int?,
    val photoPaths: List<String> = emptyList(),
    val locLat: Double? = null,
    val locLon: Double? = null,
    val locAccuracy: Float? = null,
    val locAltitude: Double? = null,
    val locVerticalAccuracy: Float? = null,
    val locGpsTimeMs: Long? = null,
    val locElapsedRealtimeAt: Long? = null,
    val uploadedLocal: Boolean = false,
    val uploadedCloud: Boolean = false,
)

/**
 * Overrides the TrackPointLike members; altitude, verticalAccuracy and gpsTimeMs stay outside that
 * interface.
 */
@Entity(tableName = "track_points")
data class TrackPointEntity(
    @PrimaryKey override val id: String,
    val teamId: Int,
    val raceId: Int,
    val segmentId: String,
    override val lat: Double,
    override val lon: Double,
    override val accuracy: Float,
    val altitude: Double?,
    val verticalAccuracy: Float?,
    val gpsTimeMs: Long,
    override val wallMs: Long,
    override val trustedMs: Long?,
    override val bootCount: Int?,
    override val elapsedRealtimeAt: Long,
    val uploadedLocal: Boolean = false,
    val uploadedCloud: Boolean = false,
) : TrackPointLike

/** ETag of a fetched resource per source. */
@Entity(tableName = "sync_state", primaryKeys = ["resource", "source"])
data class SyncStateEntity(val resource: String, val source: String, val etag: String?, val syncedAt: Long)

data class TrackScope(val teamId: Int, val raceId: Int)

/**
 * Room fills this by matching the aliases in AppDao's count queries (total, uploadedLocal,
 * uploadedCloud).
 */
data class UploadCounts(val total: Int = 0, val uploadedLocal: Int = 0, val uploadedCloud: Int = 0)

/**
 * Uses the default Json, which rejects unknown keys, unlike ApiClient's. For example, List<Int>
 * [1, 3] is stored as the text "[1,3]".
 */
class Converters {
    @TypeConverter fun intsToJson(v: List<Int>): String = Json.encodeToString(v)
    @TypeConverter fun intsFromJson(v: String): List<Int> = Json.decodeFromString(v)
    @TypeConverter fun stringsToJson(v: List<String>): String = Json.encodeToString(v)
    @TypeConverter fun stringsFromJson(v: String): List<String> = Json.decodeFromString(v)
    @TypeConverter fun membersToJson(v: List<TeamMemberItem>): String = Json.encodeToString(v)
    @TypeConverter fun membersFromJson(v: String): List<TeamMemberItem> = Json.decodeFromString(v)
}
