/*
 * Converts platform Location objects into RawFix values and supplies one current GPS fix. A
 * last-known GPS location that is recent enough is returned at once; otherwise the code waits for
 * the next GPS update, up to the timeout. The listener is removed when a fix arrives or when the
 * wait is cancelled, which includes the timeout. Permission and provider errors give null.
 */
package ru.evmevex.evmevex.data.track

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Looper
import android.os.SystemClock
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Altitude and vertical accuracy become null when the platform reports none, and vertical accuracy
 * is read only on API 26 and later.
 */
fun Location.toRawFix() = RawFix(
    lat = latitude,
    lon = longitude,
    accuracy = accuracy,
    altitude = if (hasAltitude()) altitude else null,
    verticalAccuracyMeters = if (Build.VERSION.SDK_INT >= 26 && hasVerticalAccuracy()) verticalAccuracyMeters else null,
    gpsTimeMs = time,
    elapsedRealtimeNanos = elapsedRealtimeNanos,
)

/** One-shot fixes from the platform LocationManager (the engine without Play services). */
@SuppressLint("MissingPermission")
class LocationManagerCurrentLocationProvider(context: Context) : CurrentLocationProvider {
    private val lm = context.getSystemService(LocationManager::class.java)!!

    override suspend fun current(timeoutMs: Long): RawFix? = try {
        // Age is measured on the elapsed-realtime clock in nanoseconds, so MAX_FIX_AGE_MS is
        // multiplied by 1,000,000. A cached fix that is too old falls through to a live request.
        lm.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            ?.takeIf { SystemClock.elapsedRealtimeNanos() - it.elapsedRealtimeNanos <= MAX_FIX_AGE_MS * 1_000_000 }
            ?.toRawFix()
            ?: withTimeoutOrNull(timeoutMs) {
                suspendCancellableCoroutine { cont ->
                    val listener = object : LocationListener {
                        override fun onLocationChanged(location: Location) {
                            lm.removeUpdates(this)
                            // The isActive check keeps a late update from resuming a continuation
                            // that has already been cancelled.
                            if (cont.isActive) cont.resume(location.toRawFix())
                        }
                    }
                    // On timeout, withTimeoutOrNull cancels this continuation, so this handler
                    // also unregisters the listener in that case.
                    cont.invokeOnCancellation { lm.removeUpdates(listener) }
                    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, listener, Looper.getMainLooper())
                }
            }
    } catch (e: SecurityException) {
        null
    } catch (e: IllegalArgumentException) {
        null
    }
}
