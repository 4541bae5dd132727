/*
 * Stores GPS fixes as track points tagged with team, race and segment, exposes them as flows,
 * renders them as GPX text and uploads pending points. Upload runs target by target, and within a
 * target it runs group by group, one group per race/team pair. Only the ids the server reports as
 * accepted are marked as uploaded. A non-success result stops the remaining groups for that
 * target.
 */
package ru.evmevex.evmevex.data.track

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import ru.evmevex.evmevex.data.UploadTargets
import ru.evmevex.evmevex.data.api.PostResult
import ru.evmevex.evmevex.data.api.dto.TrackPointDto
import ru.evmevex.evmevex.data.db.AppDao
import ru.evmevex.evmevex.data.db.TrackPointEntity
import ru.evmevex.evmevex.data.db.TrackScope
import ru.evmevex.evmevex.data.db.UploadCounts
import ru.evmevex.evmevex.data.time.TimeSample

/** Fixes less accurate than this (metres) are left out of exports. */
const val MAX_EXPORT_ACCURACY_M = 50f

/**
 * The limit is inclusive: a fix with accuracy 50.0 stays, and one with 50.1 is dropped.
 */
fun <T : TrackPointLike> filterPoints(points: List<T>): List<T> = points.filter { it.accuracy <= MAX_EXPORT_ACCURACY_M }

/** Boot by boot (elapsed time restarts at a reboot), then by elapsed time. */
fun <T : TrackPointLike> sortedTrackPoints(points: List<T>): List<T> =
    points.sortedWith(compareBy<T>({ it.bootCount ?: -1 }, { it.elapsedRealtimeAt }))

fun buildGpx(points: List<TrackPointLike>, name: String): String {
    // A new formatter is made on every call and set to UTC, so the literal Z suffix matches the
    // times it prints.
    val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    // The ampersand is replaced first, so the entities added afterwards for < and > are not
    // escaped a second time.
    val esc = name.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    return buildString {
        append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
        append("<gpx version=\"1.1\" creator=\"Kolco24\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n")
        append("<trk><name>").append(esc).append("</name><trkseg>\n")
        for (p in points) {
            append("<trkpt lat=\"").append(p.lat).append("\" lon=\"").append(p.lon).append("\"><time>")
            // A point's time is trustedMs when present and wallMs otherwise.
            append(fmt.format(Date(p.trustedMs ?: p.wallMs))).append("</time></trkpt>\n")
        }
        append("</trkseg></trk>\n</gpx>\n")
    }
}

fun TrackPointEntity.toDto() = TrackPointDto(
    id, segmentId, lat, lon, accuracy, altitude, verticalAccuracy, gpsTimeMs, wallMs, trustedMs, bootCount, elapsedRealtimeAt,
)

class TrackRepository(private val dao: AppDao, private val targets: UploadTargets) {
    // If either id is missing, the flow emits a single empty list.
    fun observeTrack(teamId: Int?, raceId: Int?): Flow<List<TrackPointEntity>> =
        if (teamId == null || raceId == null) flowOf(emptyList()) else dao.observeTrack(teamId, raceId)

    fun observeCounts(scope: TrackScope): Flow<UploadCounts> = dao.observeTrackCounts(scope.teamId, scope.raceId)

    suspend fun addFix(teamId: Int, raceId: Int, segmentId: String, fix: RawFix, sample: TimeSample) {
        // The elapsed time is stored in milliseconds; for example, 5,000,000,000 ns becomes 5000
        // ms.
        dao.insertPoint(
            TrackPointEntity(
                UUID.randomUUID().toString(), teamId, raceId, segmentId, fix.lat, fix.lon, fix.accuracy, fix.altitude,
                fix.verticalAccuracyMeters, fix.gpsTimeMs, sample.wallMs, sample.trustedMs, sample.bootCount,
                fix.elapsedRealtimeNanos / 1_000_000,
            ),
        )
    }

    /** Deletes the team's track when [canDelete] still holds. */
    suspend fun deleteForTeam(teamId: Int, raceId: Int, canDelete: () -> Boolean) {
        // canDelete is evaluated only here, right before the delete, so it reflects the state at
        // that moment.
        if (canDelete()) dao.deleteTrack(teamId, raceId)
    }

    suspend fun uploadAllPending() {
        for (t in UploadTarget.entries) {
            // Each target has its own pending set, so one point can be uploaded to Local and to
            // the cloud independently.
            val pending = if (t == UploadTarget.Local) dao.pointsPendingLocal() else dao.pointsPendingCloud()
            if (pending.isEmpty()) continue
            val uploader = targets.track(t)
            // If a target has no uploader, Offline is recorded once for it and its points stay
            // pending.
            if (uploader == null) { targets.record(t, PostResult.Offline); continue }
            // Pending points are grouped by race and team, because each upload call takes a single
            // race/team pair.
            for ((key, points) in pending.groupBy { it.raceId to it.teamId }) {
                val r = uploader.upload(key.first, key.second, points.map { it.toDto() })
                targets.record(t, r)
                if (r !is PostResult.Success) break
                // Only the ids in the server's accepted list are marked, so any rejected points
                // stay pending for the next run.
                if (t == UploadTarget.Local) dao.pointsUploadedLocal(r.data.accepted) else dao.pointsUploadedCloud(r.data.accepted)
            }
        }
    }
}
