package ru.evmevex.evmevex.data.track

import android.annotation.SuppressLint
import android.content.Context
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

@SuppressLint("MissingPermission") // a missing permission surfaces as SecurityException, handled below
class FusedCurrentLocationProvider(context: Context) : CurrentLocationProvider {

    private val client = LocationServices.getFusedLocationProviderClient(context.applicationContext)

    override suspend fun current(timeoutMs: Long): RawFix? {
        val request = CurrentLocationRequest.Builder()
            .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
            // Require a strictly fresh fix so a cached location is not returned.
            .setMaxUpdateAgeMillis(0L)
            .setDurationMillis(timeoutMs)
            .build()
        // One token per call, so cancelling this request never affects another caller's.
        val token = CancellationTokenSource()

        // Outer timeout in case the Play Services call never completes, so callers get null
        // instead of waiting indefinitely.
        return try {
            // With the default 8000 ms timeout the outer limit is 10000 ms; on expiry cancellation
            // runs invokeOnCancellation, cancelling the Play Services request.
            withTimeoutOrNull(TIMEOUT_SLACK_MS + timeoutMs) {
                suspendCancellableCoroutine<RawFix?> { cont ->
                    cont.invokeOnCancellation { token.cancel() }
                    // Success, failure and cancellation each resume exactly once; a null location
                    // from Play Services becomes a null result.
                    client.getCurrentLocation(request, token.token)
                        .addOnSuccessListener { loc -> cont.resume(loc?.toRawFix()) }
                        .addOnFailureListener { cont.resume(null) }
                        .addOnCanceledListener { cont.resume(null) }
                }
            }
        } catch (e: SecurityException) {
            // Without location permission the call throws instead of failing the task, so it is
            // mapped to null like any other miss.
            null
        }
    }

    private companion object {
        // Small margin over [timeoutMs] so a request finishing right at its duration still
        // completes before the outer timeout.
        const val TIMEOUT_SLACK_MS = 2_000L
    }
}
