/*
 * Records a team's location track from a foreground service driven by the companion's start and
 * stop helpers. onStartCommand reads team and race from the intent, enters the foreground, chooses
 * the segment id and subscribes to the fused or the platform GPS provider. Each fix reaches onFix,
 * which samples the container's clock, stores the fix on the application scope, republishes the
 * point count and, when the cadence gate allows, uploads pending tracks. segmentId and tearingDown
 * live in the companion, so they outlive any one service instance and link a stop to the next
 * start.
 */
package ru.evmevex.evmevex

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import ru.evmevex.evmevex.data.db.TrackScope
import ru.evmevex.evmevex.data.track.EngineType
import ru.evmevex.evmevex.data.track.TrackState
import ru.evmevex.evmevex.data.track.toRawFix

/**
 * Foreground service recording the team's track: fixes at the profile's interval from the
 * engine the container picked, stored with trusted time in the current segment, uploaded live
 * at most every [LIVE_UPLOAD_MIN_INTERVAL_MS].
 */
class TrackRecordingService : Service() {
    private val container by lazy { (application as Kolco24App).container }
    /**
     * Both default to 0 when the intent or its extra is absent, and fixes are then stored under
     * team 0 and race 0.
     */
    private var teamId = 0
    private var raceId = 0
    /**
     * Per instance and null at first, so the first fix after the service is created always
     * triggers an upload.
     */
    private var lastUploadElapsed: Long? = null
    /**
     * At most one of these two listeners is held at a time, matching the engine in use;
     * removeUpdates clears whichever is set.
     */
    private var platformListener: LocationListener? = null
    private var fusedCallback: LocationCallback? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A stop arrives as a command; stopSelf leads to onDestroy, which does the unsubscribing
        // and publishes Idle.
        if (intent?.action == ACTION_STOP) {
            stopSelf()
            return START_NOT_STICKY
        }
        teamId = intent?.getIntExtra(EXTRA_TEAM, 0) ?: 0
        raceId = intent?.getIntExtra(EXTRA_RACE, 0) ?: 0
        // A service launched with startForegroundService must enter the foreground promptly, so
        // this comes before any other work.
        startForeground(NOTIFICATION_ID, notification())
        // A repeated start while recording keeps the current id, so fixes join the same segment. A
        // start after onDestroy mints a new UUID, and clearing the flag next lets later starts
        // reuse that id.
        segmentId = nextSegmentId(segmentId, tearingDown) { UUID.randomUUID().toString() }
        tearingDown = false
        // Publishes Recording with the stored count at once, before any fix arrives.
        container.applicationScope.launch { publishPointCount() }
        requestUpdates()
        // Redelivered after the process is killed, so recording resumes for the same team and race.
        return START_REDELIVER_INTENT
    }

    @SuppressLint("MissingPermission")
    private fun requestUpdates() {
        // Dropping any earlier subscription first keeps a repeated start from registering a second
        // callback.
        removeUpdates()
        // The profile is read only here, so a change to it applies at the next start.
        val profile = container.trackProfilePreference.profile.value
        try {
            if (container.engineType == EngineType.Fused) {
                val cb = object : LocationCallback() {
                    override fun onLocationResult(result: LocationResult) = result.locations.forEach(::onFix)
                }
                val priority = if (profile.highAccuracy) Priority.PRIORITY_HIGH_ACCURACY else Priority.PRIORITY_BALANCED_POWER_ACCURACY
                LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(
                    LocationRequest.Builder(priority, profile.intervalMs).setMaxUpdateDelayMillis(profile.maxDelayMs).build(),
                    cb, Looper.getMainLooper(),
                )
                fusedCallback = cb
            } else {
                val l = LocationListener { onFix(it) }
                getSystemService(LocationManager::class.java)!!
                    .requestLocationUpdates(LocationManager.GPS_PROVIDER, profile.intervalMs, 0f, l, Looper.getMainLooper())
                platformListener = l
            }
        } catch (e: SecurityException) {
            // No permission: the screen asks for it; nothing is recorded.
        }
    }

    private fun onFix(location: Location) {
        val sample = container.trustedClock.sample()
        // Without a segment there is nowhere to store the fix, so it is dropped.
        val seg = segmentId ?: return
        val now = SystemClock.elapsedRealtime()
        // Gate and timestamp are updated on the main looper before the coroutine launches, so two
        // quick fixes cannot both pass. With fixes at 0 s and 30 s, only the first uploads, and
        // the next upload waits until 10 minutes after it.
        val upload = shouldLiveUpload(now, lastUploadElapsed, LIVE_UPLOAD_MIN_INTERVAL_MS)
        if (upload) lastUploadElapsed = now
        container.applicationScope.launch {
            // Writing before counting makes the published count include this fix.
            container.trackRepository.addFix(teamId, raceId, seg, location.toRawFix(), sample)
            publishPointCount()
            if (upload) uploadPendingTracks(container.trackRepository)
        }
    }

    /** Recording state with the team's stored point count, read after each write. */
    private suspend fun publishPointCount() {
        val count = container.trackRepository.observeCounts(TrackScope(teamId, raceId)).first().total
        // Skipped once teardown began, so a write finishing after stop cannot replace Idle with
        // Recording.
        if (!tearingDown) container.trackRecordingState.value = TrackState.Recording(teamId, count)
    }

    private fun removeUpdates() {
        platformListener?.let { getSystemService(LocationManager::class.java)!!.removeUpdates(it) }
        fusedCallback?.let { LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(it) }
        platformListener = null
        fusedCallback = null
    }

    override fun onDestroy() {
        removeUpdates()
        // Updates are removed first so no new fix is queued; the flag then blocks pending count
        // publishes and makes the next start mint a new segment.
        tearingDown = true
        container.trackRecordingState.value = TrackState.Idle
        super.onDestroy()
    }

    private fun notification(): Notification {
        val nm = getSystemService(NotificationManager::class.java)!!
        nm.createNotificationChannel(NotificationChannel(CHANNEL, "Запись трека", NotificationManager.IMPORTANCE_LOW))
        return Notification.Builder(this, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setContentTitle("Запись трека")
            .setOngoing(true)
            .build()
    }

    companion object {
        const val ACTION_STOP = "ru.evmevex.evmevex.STOP_TRACK"
        const val EXTRA_TEAM = "teamId"
        const val EXTRA_RACE = "raceId"
        private const val CHANNEL = "track"
        private const val NOTIFICATION_ID = 24
        /**
         * Kept in the companion so these survive the service being destroyed and recreated within
         * the same process.
         */
        private var segmentId: String? = null
        private var tearingDown = false

        fun start(context: Context, teamId: Int, raceId: Int) {
            context.startForegroundService(
                Intent(context, TrackRecordingService::class.java).putExtra(EXTRA_TEAM, teamId).putExtra(EXTRA_RACE, raceId),
            )
        }

        fun stop(context: Context) {
            context.startService(Intent(context, TrackRecordingService::class.java).setAction(ACTION_STOP))
        }
    }
}

/**
 * Next segment id for a track recording. A fresh id is minted when there is no current id
 * or after a teardown; otherwise the current id is reused.
 */
fun nextSegmentId(current: String?, wasTearingDown: Boolean, mint: () -> String): String =
    if (wasTearingDown || current == null) mint() else current

/**
 * 10 minutes in milliseconds.
 */
const val LIVE_UPLOAD_MIN_INTERVAL_MS = 10 * 60_000L

/**
 * Live-upload cadence gate: true when at least [minIntervalMs] has elapsed since the last
 * live upload. [lastUploadElapsed] null = nothing sent yet → fire now.
 */
fun shouldLiveUpload(nowElapsed: Long, lastUploadElapsed: Long?, minIntervalMs: Long): Boolean =
    lastUploadElapsed == null || nowElapsed - lastUploadElapsed >= minIntervalMs
