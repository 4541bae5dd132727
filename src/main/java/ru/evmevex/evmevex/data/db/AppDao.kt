/*
 * Room queries over the app's tables. Server data (races, teams, legend, member tags) is replaced
 * per race inside transactions. Local records (marks, photo frames, track points, judge scans)
 * carry uploadedLocal and uploadedCloud flags: the pending queries read these as two separate
 * queues, and the update queries flip them after a send. sync_state keeps one ETag per resource
 * and source. Methods returning Flow re-emit whenever a table they read changes, while suspend
 * methods run once.
 */
package ru.evmevex.evmevex.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import ru.evmevex.evmevex.data.PendingFrame

@Dao
interface AppDao {
    @Upsert suspend fun upsertRaces(races: List<RaceEntity>)
    @Query("SELECT * FROM races ORDER BY date DESC") fun observeRaces(): Flow<List<RaceEntity>>

    @Query("DELETE FROM teams WHERE raceId = :raceId") suspend fun deleteTeams(raceId: Int)
    @Upsert suspend fun upsertTeams(teams: List<TeamEntity>)
    /**
     * Delete and upsert run in one transaction, so a team the server dropped disappears and
     * observers never see a half-filled race. An empty list leaves the race with no teams.
     */
    @Transaction suspend fun replaceTeams(raceId: Int, teams: List<TeamEntity>) { deleteTeams(raceId); upsertTeams(teams) }
    @Query("SELECT * FROM teams WHERE raceId = :raceId ORDER BY startNumber") fun observeTeams(raceId: Int): Flow<List<TeamEntity>>
    @Query("SELECT * FROM teams WHERE id = :id") fun observeTeam(id: Int): Flow<TeamEntity?>

    @Upsert suspend fun upsertSelected(e: SelectedTeamEntity)
    /**
     * Rows are keyed by raceId, so each race keeps its own row, but this query returns the most
     * recently selected row across all races.
     */
    @Query("SELECT * FROM selected_team ORDER BY selectedAt DESC LIMIT 1") fun observeSelected(): Flow<SelectedTeamEntity?>
    /**
     * Clears the selection for every race.
     */
    @Query("DELETE FROM selected_team") suspend fun clearSelected()

    @Query("DELETE FROM checkpoints WHERE raceId = :raceId") suspend fun deleteCheckpoints(raceId: Int)
    @Query("DELETE FROM tags WHERE raceId = :raceId") suspend fun deleteTags(raceId: Int)
    @Upsert suspend fun upsertCheckpoints(cps: List<CheckpointEntity>)
    @Upsert suspend fun upsertTags(tags: List<TagEntity>)
    /**
     * Checkpoints and tags of one race are swapped together. Because the old rows are deleted
     * first, any revealed state comes only from the new rows.
     */
    @Transaction suspend fun replaceLegend(raceId: Int, cps: List<CheckpointEntity>, tags: List<TagEntity>) {
        deleteCheckpoints(raceId); deleteTags(raceId); upsertCheckpoints(cps); upsertTags(tags)
    }
    @Query("SELECT * FROM checkpoints WHERE raceId = :raceId ORDER BY number") fun observeCheckpoints(raceId: Int): Flow<List<CheckpointEntity>>
    @Query("SELECT * FROM checkpoints WHERE raceId = :raceId") suspend fun checkpoints(raceId: Int): List<CheckpointEntity>
    /**
     * Leaves iv and ct in place. If no row has this id, nothing changes.
     */
    @Query("UPDATE checkpoints SET cost = :cost, description = :description, revealed = 1 WHERE id = :id")
    suspend fun reveal(id: Int, cost: Int, description: String?)
    @Query("SELECT * FROM tags WHERE raceId = :raceId") fun observeTags(raceId: Int): Flow<List<TagEntity>>
    /**
     * Looks up by the hashed bid, never the raw chip code. Returns null when the race has no such
     * tag.
     */
    @Query("SELECT * FROM tags WHERE raceId = :raceId AND bid = :bid") suspend fun tagByBid(raceId: Int, bid: String): TagEntity?

    @Query("DELETE FROM member_tags WHERE raceId = :raceId") suspend fun deleteMemberTags(raceId: Int)
    @Upsert suspend fun upsertMemberTags(tags: List<MemberTagEntity>)
    /**
     * Same delete-then-upsert pattern as replaceTeams, so the bracelet pool matches the server's
     * list exactly.
     */
    @Transaction suspend fun replaceMemberTags(raceId: Int, tags: List<MemberTagEntity>) { deleteMemberTags(raceId); upsertMemberTags(tags) }
    @Query("SELECT * FROM member_tags WHERE raceId = :raceId ORDER BY number") fun observeMemberTags(raceId: Int): Flow<List<MemberTagEntity>>

    @Query("SELECT * FROM member_chip_bindings WHERE teamId = :teamId") fun observeBindings(teamId: Int): Flow<List<MemberChipBindingEntity>>
    /**
     * Without ORDER BY, LIMIT 1 returns an unspecified row if one uid is bound in several teams.
     */
    @Query("SELECT * FROM member_chip_bindings WHERE nfcUid = :uid LIMIT 1") suspend fun bindingByUid(uid: String): MemberChipBindingEntity?
    @Query("DELETE FROM member_chip_bindings WHERE teamId = :teamId AND numberInTeam = :slot") suspend fun deleteBinding(teamId: Int, slot: Int)

    @Insert suspend fun insertMark(m: MarkEntity)
    @Upsert suspend fun upsertMark(m: MarkEntity)
    @Query("SELECT * FROM marks WHERE id = :id") suspend fun mark(id: String): MarkEntity?
    @Query("SELECT * FROM marks WHERE raceId = :raceId AND teamId = :teamId ORDER BY takenAt")
    fun observeMarks(raceId: Int, teamId: Int): Flow<List<MarkEntity>>
    @Query("SELECT * FROM marks WHERE uploadedLocal = 0") suspend fun marksPendingLocal(): List<MarkEntity>
    @Query("SELECT * FROM marks WHERE uploadedCloud = 0") suspend fun marksPendingCloud(): List<MarkEntity>
    /**
     * A mark stays in this list until both flags are set, so a mark confirmed by only one target
     * still shows up.
     */
    @Query("SELECT * FROM marks WHERE raceId = :raceId AND teamId = :teamId AND (uploadedLocal = 0 OR uploadedCloud = 0)")
    suspend fun marksPendingFor(raceId: Int, teamId: Int): List<MarkEntity>
    @Query("UPDATE marks SET uploadedLocal = 1 WHERE id IN (:ids)") suspend fun marksUploadedLocal(ids: List<String>)
    @Query("UPDATE marks SET uploadedCloud = 1 WHERE id IN (:ids)") suspend fun marksUploadedCloud(ids: List<String>)
    /** Flags the [sent] marks as uploaded unless one changed while it was being sent; that one stays pending. */
    @Transaction suspend fun marksUploaded(local: Boolean, sent: List<MarkEntity>) {
        // A mark is flagged only if its current row, with the upload flags copied from the sent
        // version, equals what was sent. If photoPaths went from [a] at send time to [a, b] now,
        // the mark stays pending. A row deleted in the meantime gives null and is skipped.
        val ids = sent.filter { s -> mark(s.id)?.copy(uploadedLocal = s.uploadedLocal, uploadedCloud = s.uploadedCloud) == s }.map { it.id }
        if (local) marksUploadedLocal(ids) else marksUploadedCloud(ids)
    }
    /**
     * Booleans are stored as 0/1, so SUM counts uploaded rows. COALESCE turns SUM's NULL on an
     * empty table into 0.
     */
    @Query("SELECT COUNT(*) AS total, COALESCE(SUM(uploadedLocal), 0) AS uploadedLocal, COALESCE(SUM(uploadedCloud), 0) AS uploadedCloud FROM marks")
    fun observeMarkCounts(): Flow<UploadCounts>

    @Upsert suspend fun upsertFrames(frames: List<PendingFrame>)
    @Query("SELECT * FROM photo_frames") fun observeFrames(): Flow<List<PendingFrame>>
    @Query("SELECT * FROM photo_frames WHERE uploadedLocal = 0") suspend fun framesPendingLocal(): List<PendingFrame>
    @Query("SELECT * FROM photo_frames WHERE uploadedCloud = 0") suspend fun framesPendingCloud(): List<PendingFrame>
    /**
     * Frames are flagged one path at a time, while marks, points and judge scans take batches of
     * ids.
     */
    @Query("UPDATE photo_frames SET uploadedLocal = 1 WHERE path = :path") suspend fun frameUploadedLocal(path: String)
    @Query("UPDATE photo_frames SET uploadedCloud = 1 WHERE path = :path") suspend fun frameUploadedCloud(path: String)

    @Insert suspend fun insertPoint(p: TrackPointEntity)
    @Query("SELECT * FROM track_points WHERE teamId = :teamId AND raceId = :raceId ORDER BY elapsedRealtimeAt")
    fun observeTrack(teamId: Int, raceId: Int): Flow<List<TrackPointEntity>>
    /**
     * Removes the points whether or not they were uploaded.
     */
    @Query("DELETE FROM track_points WHERE teamId = :teamId AND raceId = :raceId") suspend fun deleteTrack(teamId: Int, raceId: Int)
    @Query("SELECT * FROM track_points WHERE uploadedLocal = 0") suspend fun pointsPendingLocal(): List<TrackPointEntity>
    @Query("SELECT * FROM track_points WHERE uploadedCloud = 0") suspend fun pointsPendingCloud(): List<TrackPointEntity>
    @Query("UPDATE track_points SET uploadedLocal = 1 WHERE id IN (:ids)") suspend fun pointsUploadedLocal(ids: List<String>)
    @Query("UPDATE track_points SET uploadedCloud = 1 WHERE id IN (:ids)") suspend fun pointsUploadedCloud(ids: List<String>)
    /**
     * Counts one team's points in one race, while observeMarkCounts counts every mark in the
     * table.
     */
    @Query("SELECT COUNT(*) AS total, COALESCE(SUM(uploadedLocal), 0) AS uploadedLocal, COALESCE(SUM(uploadedCloud), 0) AS uploadedCloud FROM track_points WHERE teamId = :teamId AND raceId = :raceId")
    fun observeTrackCounts(teamId: Int, raceId: Int): Flow<UploadCounts>

    /**
     * IGNORE makes a repeated scan id a silent no-op, so the first row and its upload flags are
     * kept.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE) suspend fun insertJudgeScan(s: JudgeScanEntity)
    @Query("SELECT * FROM judge_scans WHERE uploadedLocal = 0") suspend fun judgePendingLocal(): List<JudgeScanEntity>
    @Query("SELECT * FROM judge_scans WHERE uploadedCloud = 0") suspend fun judgePendingCloud(): List<JudgeScanEntity>
    @Query("UPDATE judge_scans SET uploadedLocal = 1 WHERE id IN (:ids)") suspend fun judgeUploadedLocal(ids: List<String>)
    @Query("UPDATE judge_scans SET uploadedCloud = 1 WHERE id IN (:ids)") suspend fun judgeUploadedCloud(ids: List<String>)
    @Query("SELECT COUNT(*) AS total, COALESCE(SUM(uploadedLocal), 0) AS uploadedLocal, COALESCE(SUM(uploadedCloud), 0) AS uploadedCloud FROM judge_scans WHERE raceId = :raceId")
    fun observeJudgeCounts(raceId: Int): Flow<UploadCounts>

    /**
     * Returns null until upsertSyncState stores a row for this resource and source. A null etag
     * passed to ApiClient's fetchers sends no If-None-Match.
     */
    @Query("SELECT * FROM sync_state WHERE resource = :resource AND source = :source") suspend fun syncState(resource: String, source: String): SyncStateEntity?
    @Upsert suspend fun upsertSyncState(s: SyncStateEntity)
}
