/*
 * Repositories that link the Room DAO with the API clients. Downloads go through refreshResource,
 * which keeps one ETag per resource and source in sync state and maps transport results to
 * RefreshResult. Marks, photo frames and judge scans carry separate local and cloud upload flags.
 * The upload loops go through the targets in UploadTarget order, send pending rows in groups,
 * record each result on UploadTargets, flag only the accepted ids, and stop a target at its first
 * failed request. The admin session is a StateFlow that is also written to SharedPreferences.
 */
package ru.evmevex.evmevex.data

import android.content.SharedPreferences
import androidx.room.EntityUpsertAdapter
import androidx.room.util.performSuspending
import java.io.File
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import ru.evmevex.evmevex.data.api.ApiClient
import ru.evmevex.evmevex.data.api.FetchResult
import ru.evmevex.evmevex.data.api.PostResult
import ru.evmevex.evmevex.data.api.dto.toDto
import ru.evmevex.evmevex.data.db.AppDao
import ru.evmevex.evmevex.data.db.AppDatabase
import ru.evmevex.evmevex.data.db.CheckpointEntity
import ru.evmevex.evmevex.data.db.JudgeScanEntity
import ru.evmevex.evmevex.data.db.MarkEntity
import ru.evmevex.evmevex.data.db.MarkMemberSnapshot
import ru.evmevex.evmevex.data.db.MemberChipBindingEntity
import ru.evmevex.evmevex.data.db.MemberChipBindingInsertAdapter
import ru.evmevex.evmevex.data.db.MemberChipBindingUpdateAdapter
import ru.evmevex.evmevex.data.db.MemberTagEntity
import ru.evmevex.evmevex.data.db.RaceEntity
import ru.evmevex.evmevex.data.db.SelectedTeamEntity
import ru.evmevex.evmevex.data.db.SyncStateEntity
import ru.evmevex.evmevex.data.db.TeamEntity
import ru.evmevex.evmevex.data.db.TeamMemberItem
import ru.evmevex.evmevex.data.db.UploadCounts
import ru.evmevex.evmevex.data.time.TimeSample
import ru.evmevex.evmevex.data.track.RawFix
import ru.evmevex.evmevex.data.track.UploadTarget

/** Fetches [resource] from [source] with its stored ETag and stores a fresh answer. */
internal suspend fun <T> AppDao.refreshResource(
    resource: String,
    source: SyncSource,
    fetch: suspend (etag: String?) -> FetchResult<T>?,
    store: suspend (T) -> Unit,
): RefreshResult {
    // The ETag is looked up by resource name and source name, so Cloud and Local keep separate
    // validators; with no stored row the fetch has no ETag.
    val etag = syncState(resource, source.name)?.etag
    return when (val r = fetch(etag)) {
        // A null fetch result, for example when api(source) has no client for that source, leaves
        // the stored data and the sync state unchanged.
        null -> RefreshResult.Skipped
        FetchResult.NotModified -> RefreshResult.NotModified
        is FetchResult.Fetched -> {
            // store runs before the sync state is written, so if store throws, the old ETag stays
            // and the next refresh downloads again.
            store(r.data)
            // The saved time is the device's wall clock.
            upsertSyncState(SyncStateEntity(resource, source.name, r.etag, System.currentTimeMillis()))
            RefreshResult.Updated
        }
        is FetchResult.Failed -> when (val p = r.result) {
            PostResult.Offline -> RefreshResult.Offline
            PostResult.Forbidden -> RefreshResult.Forbidden
            PostResult.Unauthorized -> RefreshResult.HttpError(401)
            PostResult.RateLimited -> RefreshResult.HttpError(429)
            is PostResult.Error -> RefreshResult.HttpError(p.code ?: 0)
            is PostResult.Success -> RefreshResult.Updated
        }
    }
}

class RaceRepository(private val dao: AppDao, private val api: ApiClient) {
    val races: Flow<List<RaceEntity>> = dao.observeRaces()

    /**
     * Races always come from the cloud client, under one shared resource key.
     */
    suspend fun refresh(): RefreshResult = dao.refreshResource("races", SyncSource.Cloud, { api.races(it) }) { list ->
        dao.upsertRaces(list.map { RaceEntity(it.id, it.name, it.date, it.active, it.registrationOpen) })
    }
}

class TeamRepository(private val dao: AppDao, private val api: (SyncSource) -> ApiClient?) {
    val selectedTeam: Flow<SelectedTeamEntity?> = dao.observeSelected()

    /**
     * The key includes the race id, so each race keeps its own ETag; replaceTeams swaps that
     * race's stored teams for the fetched list.
     */
    suspend fun refreshTeams(raceId: Int, source: SyncSource): RefreshResult =
        dao.refreshResource("race/$raceId/teams", source, { api(source)?.teams(raceId, it) }) { list ->
            dao.replaceTeams(raceId, list.map { t ->
                TeamEntity(t.id, raceId, t.teamname, t.startNumber, t.members.map { TeamMemberItem(it.numberInTeam, it.name) })
            })
        }

    fun observeTeams(raceId: Int): Flow<List<TeamEntity>> = dao.observeTeams(raceId)
    fun observeTeam(id: Int): Flow<TeamEntity?> = dao.observeTeam(id)
    suspend fun selectTeam(raceId: Int, teamId: Int) = dao.upsertSelected(SelectedTeamEntity(raceId, teamId, System.currentTimeMillis()))
    suspend fun clearSelectedTeam() = dao.clearSelected()
}

class MemberTagsRepository(private val dao: AppDao, private val api: (SyncSource) -> ApiClient?) {
    fun observeForRace(raceId: Int): Flow<List<MemberTagEntity>> = dao.observeMemberTags(raceId)

    /**
     * True once a sync-state row exists for this race and source; refreshResource writes that row
     * only after a Fetched answer.
     */
    suspend fun hasBeenSynced(raceId: Int, source: SyncSource): Boolean =
        dao.syncState(resource(raceId), source.name) != null

    suspend fun refreshMemberTags(raceId: Int, source: SyncSource): RefreshResult =
        dao.refreshResource(resource(raceId), source, { api(source)?.memberTags(raceId, it) }) { r ->
            dao.replaceMemberTags(raceId, r.memberTags.map { MemberTagEntity(raceId, it.number, it.nfcUid.uppercase()) })
        }

    private fun resource(raceId: Int) = "race/$raceId/member_tags"
}

class MemberChipBindingRepository(private val db: AppDatabase) {
    /**
     * Inserts the binding row, or updates it if the row already exists.
     */
    private val upsert = EntityUpsertAdapter(MemberChipBindingInsertAdapter(), MemberChipBindingUpdateAdapter())

    /** Binds [chipUid] to the slot; the chip leaves any other slot it was on. */
    suspend fun bind(teamId: Int, participantId: Int, chipUid: String, participantNumber: Int) {
        // The delete and the upsert run on one connection in one write transaction, so they are
        // committed together.
        performSuspending(db, false, true) { c ->
            c.prepare("DELETE FROM member_chip_bindings WHERE nfcUid = ? AND NOT (teamId = ? AND numberInTeam = ?)").use {
                it.bindText(1, chipUid); it.bindLong(2, teamId.toLong()); it.bindLong(3, participantId.toLong()); it.step()
            }
            upsert.upsert(c, MemberChipBindingEntity(teamId, participantId, chipUid, participantNumber))
        }
    }

    suspend fun unbind(teamId: Int, slot: Int) = db.dao().deleteBinding(teamId, slot)
    suspend fun findByUid(uid: String): MemberChipBindingEntity? = db.dao().bindingByUid(uid)
    fun observeForTeam(teamId: Int): Flow<List<MemberChipBindingEntity>> = db.dao().observeBindings(teamId)
}

class MarkRepository(private val dao: AppDao, private val targets: UploadTargets, private val filesDir: File) {
    fun observeMarks(raceId: Int, teamId: Int): Flow<List<MarkEntity>> = dao.observeMarks(raceId, teamId)
    val markCounts: Flow<UploadCounts> = dao.observeMarkCounts()
    val frameCounts: Flow<UploadCounts> = PhotoFrameCountsFlow(dao.observeFrames())

    suspend fun startKpTake(
        raceId: Int, teamId: Int, checkpointId: Int, pointNumber: Int, pointCost: Int, cpUid: String, cpCode: String,
        expectedCount: Int, memberChips: List<MarkMemberSnapshot>, sample: TimeSample,
    ): String {
        // The random id is returned so that addMember, attachLocation and the upload flags can
        // find this row later.
        val id = UUID.randomUUID().toString()
        // An NFC take is complete when the number of snapshots reaches expectedCount: 2 chips with
        // 3 expected gives false, and 3 gives true.
        dao.insertMark(
            MarkEntity(
                id, raceId, teamId, checkpointId, pointNumber, pointCost, "nfc", cpCode, cpUid,
                memberChips.map { it.numberInTeam }, memberChips, expectedCount, memberChips.size >= expectedCount,
                sample.trustedMs, sample.wallMs, sample.elapsedMs, sample.bootCount,
            ),
        )
        return id
    }

    suspend fun addMember(markId: String, checkpointId: Int, snapshot: MarkMemberSnapshot, expectedCount: Int, sample: TimeSample) {
        // An unknown mark id does nothing.
        val m = dao.mark(markId) ?: return
        // A member scanned for a different checkpoint, or a member already present, leaves the
        // mark unchanged.
        if (m.checkpointId != checkpointId || snapshot.numberInTeam in m.present) return
        // Example: present [1, 2], snapshot number 3, expected 3 gives present [1, 2, 3] and
        // complete true. Both upload flags are reset, so the changed mark is sent to every target
        // again.
        val present = m.present + snapshot.numberInTeam
        dao.upsertMark(
            m.copy(
                present = present, presentDetails = m.presentDetails.orEmpty() + snapshot, expectedCount = expectedCount,
                complete = present.size >= expectedCount, uploadedLocal = false, uploadedCloud = false,
            ),
        )
    }

    suspend fun attachLocation(markId: String, fix: RawFix?) {
        // A null location or an unknown mark does nothing; otherwise the location is copied onto
        // the mark and both upload flags are reset.
        val f = fix ?: return
        val m = dao.mark(markId) ?: return
        dao.upsertMark(
            m.copy(
                locLat = f.lat, locLon = f.lon, locAccuracy = f.accuracy, locAltitude = f.altitude,
                locVerticalAccuracy = f.verticalAccuracyMeters, locGpsTimeMs = f.gpsTimeMs,
                locElapsedRealtimeAt = f.elapsedRealtimeNanos / 1_000_000, uploadedLocal = false, uploadedCloud = false,
            ),
        )
    }

    suspend fun createPhotoMark(
        id: String, cp: CheckpointEntity, raceId: Int, teamId: Int, paths: List<String>, rosterSize: Int, sample: TimeSample,
    ) {
        // Photo marks have source "photo", no checkpoint code or UID, no present members, complete
        // set to false and rosterSize as the expected count. Each path also becomes a PendingFrame
        // with both flags false, so the files are uploaded separately.
        dao.insertMark(
            MarkEntity(
                id, raceId, teamId, cp.id, cp.number, cp.cost, "photo", null, null, emptyList(), null, rosterSize, false,
                sample.trustedMs, sample.wallMs, sample.elapsedMs, sample.bootCount, photoPaths = paths,
            ),
        )
        dao.upsertFrames(paths.map { PendingFrame(it, id, raceId) })
    }

    suspend fun attachPhotos(markId: String, paths: List<String>, wallMs: Long) {
        // Appends the new paths to the mark and queues each one as a frame for the mark's race.
        val m = dao.mark(markId) ?: return
        dao.upsertMark(m.copy(photoPaths = m.photoPaths + paths))
        dao.upsertFrames(paths.map { PendingFrame(it, markId, m.raceId) })
    }

    /** Uploads one team's pending marks (after a take). */
    suspend fun uploadPending(raceId: Int, teamId: Int) = upload { it.raceId == raceId && it.teamId == teamId }

    /**
     * Marks go first, then photo frames; frames are uploaded only on this path, not by
     * uploadPending.
     */
    suspend fun uploadAllPending() {
        upload { true }
        uploadFrames()
    }

    /**
     * For each target, the pending marks are filtered by the caller's predicate and grouped by
     * (raceId, teamId), with one request per group.
     */
    private suspend fun upload(filter: (MarkEntity) -> Boolean) {
        for (t in UploadTarget.entries) {
            // The Local target reads the local pending list; every other target reads the cloud
            // list.
            val pending = (if (t == UploadTarget.Local) dao.marksPendingLocal() else dao.marksPendingCloud()).filter(filter)
            for ((key, marks) in pending.groupBy { it.raceId to it.teamId }) {
                val r = targets.marks(t).upload(key.first, key.second, targets.sourceInstallId, marks.map { it.toDto() })
                targets.record(t, r)
                // Only ids in accepted are flagged. Example: sending a, b and c with accepted [a,
                // c] leaves b pending for the next call.
                if (r is PostResult.Success) {
                    dao.marksUploaded(t == UploadTarget.Local, marks.filter { it.id in r.data.accepted })
                } else break
            }
        }
    }

    private suspend fun uploadFrames() {
        for (t in UploadTarget.entries) {
            // Each frame is sent as its own request.
            for (f in if (t == UploadTarget.Local) dao.framesPendingLocal() else dao.framesPendingCloud()) {
                // A frame whose file is missing is skipped with its flags unchanged, so it stays
                // pending. An existing file is read fully into memory.
                val bytes = File(filesDir, f.path).takeIf { it.exists() }?.readBytes() ?: continue
                // The uploaded name joins the mark id and the file's base name: mark "abc" with
                // path "photos/f1.jpg" becomes "abc_f1.jpg"; the content type is always
                // image/jpeg.
                val r = targets.frames(t).upload(f.raceId, "${f.markId}_${File(f.path).name}", "image/jpeg", bytes)
                targets.record(t, r)
                // The target stops before this frame is flagged, so the failed frame and the ones
                // after it stay pending.
                if (r !is PostResult.Success) break
                if (t == UploadTarget.Local) dao.frameUploadedLocal(f.path) else dao.frameUploadedCloud(f.path)
            }
        }
    }
}

class JudgeScanRepository(private val dao: AppDao, private val targets: UploadTargets) {
    /** Stores a scan; the same chip at the same instant is kept once (unique index). */
    suspend fun record(raceId: Int, eventType: String, number: Int, uid: String, sample: TimeSample) {
        // Each scan gets a random id and the install id from UploadTargets.
        dao.insertJudgeScan(
            JudgeScanEntity(
                UUID.randomUUID().toString(), raceId, eventType, number, uid, sample.wallMs, sample.trustedMs,
                sample.elapsedMs, sample.bootCount, targets.sourceInstallId,
            ),
        )
    }

    fun observeCounts(raceId: Int): Flow<UploadCounts> = dao.observeJudgeCounts(raceId)

    suspend fun uploadAllPending() {
        for (t in UploadTarget.entries) {
            val uploader = targets.judge(t)
            val pending = if (t == UploadTarget.Local) dao.judgePendingLocal() else dao.judgePendingCloud()
            // A target with nothing pending is skipped before the uploader is checked, so no
            // outcome is recorded for it.
            if (pending.isEmpty()) continue
            // With no uploader for the target, an Offline outcome is recorded and the loop moves
            // on to the next target.
            if (uploader == null) { targets.record(t, PostResult.Offline); continue }
            // Scans are grouped by race only, one request per race; accepted ids are flagged per
            // target.
            for ((raceId, scans) in pending.groupBy { it.raceId }) {
                val r = uploader.upload(raceId, targets.sourceInstallId, scans.map { it.toDto() })
                targets.record(t, r)
                if (r !is PostResult.Success) break
                if (t == UploadTarget.Local) dao.judgeUploadedLocal(r.data.accepted) else dao.judgeUploadedCloud(r.data.accepted)
            }
        }
    }
}

class AdminAuthRepository(private val prefs: SharedPreferences, private val api: () -> ApiClient) {
    /**
     * The session is loaded from preferences once, when the repository is built.
     */
    private val _session = MutableStateFlow(load())
    val session: StateFlow<AdminSession> = _session

    /**
     * 401 and 403 are both reported as invalid credentials; only Success stores a session.
     */
    suspend fun login(email: String, password: String): LoginOutcome = when (val r = api().login(email, password)) {
        is PostResult.Success -> {
            set(AdminSession.LoggedIn(email, r.data.token, r.data.expiresAt))
            LoginOutcome.Success
        }
        PostResult.Unauthorized, PostResult.Forbidden -> LoginOutcome.InvalidCredentials
        PostResult.RateLimited -> LoginOutcome.RateLimited
        PostResult.Offline -> LoginOutcome.Offline
        is PostResult.Error -> LoginOutcome.Error
    }

    suspend fun logout() {
        // The server logout is called only while logged in, and its result is not checked; the
        // local state becomes LoggedOut afterwards either way.
        if (_session.value is AdminSession.LoggedIn) api().logout()
        set(AdminSession.LoggedOut)
    }

    /** A 401 on an admin call: the session is gone. */
    fun onUnauthorized() = set(AdminSession.LoggedOut)

    /**
     * The flow is updated first. The editor clears the file before applying the puts, so a
     * LoggedOut state leaves it empty and a LoggedIn state replaces every key.
     */
    private fun set(s: AdminSession) {
        _session.value = s
        val e = prefs.edit().clear()
        if (s is AdminSession.LoggedIn) e.putString("email", s.email).putString("token", s.token).putString("expires", s.expiresAt)
        e.apply()
    }

    private fun load(): AdminSession {
        // A stored token alone counts as logged in; a missing email or expiry reads as an empty
        // string, and the expiry is not checked here.
        val token = prefs.getString("token", null) ?: return AdminSession.LoggedOut
        return AdminSession.LoggedIn(prefs.getString("email", "")!!, token, prefs.getString("expires", "")!!)
    }
}
