package ru.evmevex.evmevex.data.time

import android.content.SharedPreferences
import android.os.SystemClock
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlin.math.abs

/**
 * The app's clock: the latest server time (a response's Date header) anchored to the monotonic
 * clock, so event times stay trusted when the device's wall clock is wrong. The anchor persists
 * in [prefs]; after a reboot it no longer holds.
 */
class TrustedClock(
    private val prefs: SharedPreferences,
    private val bootCount: () -> Int?,
) {
    @Volatile private var state = ClockState(loadAnchor(), verified = false)
    private val _status = MutableStateFlow(statusOf(sample()))
    val status: StateFlow<ClockStatus> = _status

    /** Anchors the clock to a server time seen now. */
    fun onServerTime(serverEpochMs: Long) {
        val anchor = ClockAnchor(serverEpochMs, SystemClock.elapsedRealtime(), System.currentTimeMillis(), bootCount())
        state = ClockState(anchor, verified = true)
        prefs.edit().putLong(K_SERVER, anchor.serverEpochMs).putLong(K_ELAPSED, anchor.anchorElapsedMs)
            .putLong(K_WALL, anchor.capturedWallMs).putInt(K_BOOT, anchor.bootCount ?: -1).apply()
        _status.value = statusOf(sample())
    }

    fun sample(): TimeSample {
        val wall = System.currentTimeMillis()
        val elapsed = SystemClock.elapsedRealtime()
        val boot = bootCount()
        val a = state.anchor
        // An anchor from another boot (or one taken later than now) no longer maps elapsed time.
        val trusted = if (a != null && a.bootCount == boot && elapsed >= a.anchorElapsedMs) {
            a.serverEpochMs + (elapsed - a.anchorElapsedMs)
        } else null
        return TimeSample(wall, elapsed, trusted, boot)
    }

    private fun statusOf(s: TimeSample): ClockStatus {
        val trusted = s.trustedMs ?: return ClockStatus.NoSync
        val skew = s.wallMs - trusted
        return if (abs(skew) > SKEW_THRESHOLD_MS) ClockStatus.Skewed(skew) else ClockStatus.Ok
    }

    private fun loadAnchor(): ClockAnchor? {
        if (!prefs.contains(K_SERVER)) return null
        return ClockAnchor(
            prefs.getLong(K_SERVER, 0), prefs.getLong(K_ELAPSED, 0), prefs.getLong(K_WALL, 0),
            prefs.getInt(K_BOOT, -1).takeIf { it >= 0 },
        )
    }

    private companion object {
        const val K_SERVER = "anchor_server"
        const val K_ELAPSED = "anchor_elapsed"
        const val K_WALL = "anchor_wall"
        const val K_BOOT = "anchor_boot"
    }
}

/** More than 60s of disagreement between the device clock and trusted time counts as clock skew. */
const val SKEW_THRESHOLD_MS = 60_000L
