/*
 * Drives the team screens through the fixture's Compose rule: tabs, team choice, bracelet binding,
 * chip info and track recording. NFC taps use the stub chips, and locations and permissions go
 * through Robolectric shadows. The track test runs TrackRecordingService itself through
 * runStartedService, because the screen only asks for the service to start. That happens once on
 * "Начать запись" and again on "Стоп". It then reads the exported GPX through the share intent.
 */
package ru.evmevex.evmevex

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.SystemClock
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import ru.evmevex.evmevex.data.track.TrackProfile
import ru.evmevex.evmevex.data.track.TrackState
import ru.evmevex.evmevex.stubs.NtagChips

/** Jobs 1, 2, 4, 5, 9: start, pick race and team, bind and unbind a bracelet, chip info, the track. */
class TeamJobsTest : AppFixture() {
    @Test fun startShowsTheThreeTabs() {
        // Exact match, so a tab title must not just appear inside a longer text.
        listOf("Отметки", "Легенда", "Команда").forEach { waitFor(it, substring = false) }
    }

    @Test fun pickTeamBindUnbindAndChipInfo() {
        pickTeam()
        assertEquals(101, runBlocking { container.teamRepository.selectedTeam.first()?.teamId })
        // The first "Привязать" button is used, as several may be shown.
        compose.onAllNodes(hasText("Привязать")).onFirst().performClick()
        waitFor("Приложите браслет")
        tap(NtagChips.tag("04A1B2C3D4E501"))
        waitFor("Привязан браслет № 1201")
        click("Закрыть")
        click("№ 1201")
        click("Отвязать")
        // Unbinding finishes after the click, so the test polls the repository until the uid has
        // no binding.
        until { runBlocking { container.memberChipBindingRepository.findByUid("04A1B2C3D4E501") } == null }
        assertNull(runBlocking { container.memberChipBindingRepository.findByUid("04A1B2C3D4E501") })

        clickIcon("Инфо о чипе")
        tap(NtagChips.tag("04C0FFEE000001"))
        // The model comes from the stub chip's fixed GET_VERSION reply, the same bytes that
        // RulesTest maps to NTAG213.
        waitFor("Модель: NTAG213")
    }

    @Test fun braceletOutsideThePoolIsRefused() {
        pickTeam()
        compose.onAllNodes(hasText("Привязать")).onFirst().performClick()
        waitFor("Приложите браслет")
        tap(NtagChips.tag("04DEAD00000001"))
        // A uid that is not in the race's pool must be refused with this text.
        waitFor("не из этой гонки")
    }

    private fun fix(lat: Double, afterMs: Long) = Location(LocationManager.GPS_PROVIDER).apply {
        // Wall time and elapsed realtime move by the same afterMs, so both clocks agree on how far
        // apart two fixes are.
        latitude = lat; longitude = 37.0; accuracy = 5f; time = System.currentTimeMillis() + afterMs
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() + afterMs * 1_000_000
    }

    /** Runs the service intent the screen started, as the system would. */
    private fun runStartedService(service: ServiceController<TrackRecordingService>?): ServiceController<TrackRecordingService> {
        // Robolectric records started services without running them. The first call builds and
        // creates the service from the recorded intent, and later calls deliver the next intent to
        // the same controller.
        val intent = shadowOf(activity.application).nextStartedService
        val c = service ?: Robolectric.buildService(TrackRecordingService::class.java, intent).create()
        c.withIntent(intent).startCommand(0, 1)
        // Runs the work the service posted to the main looper before the test goes on.
        ShadowLooper.idleMainLooper()
        return c
    }

    @Test fun trackRecordsInEconomySharesAndClears() {
        pickTeam()
        grant(Manifest.permission.ACCESS_FINE_LOCATION)
        container.trackProfilePreference.setProfile(TrackProfile.Economy)
        click("Поделиться")
        // Sharing before any recording must refuse with this toast.
        until { ShadowToast.getTextOfLatestToast() == "Нет точных точек для экспорта" }
        click("Начать запись")
        val service = runStartedService(null)
        val lm = shadowOf(activity.getSystemService(LocationManager::class.java))
        // Exactly one GPS request is expected, at the Economy profile's interval.
        assertEquals(TrackProfile.Economy.intervalMs, lm.getLocationRequests(LocationManager.GPS_PROVIDER).single().intervalMillis)
        lm.simulateLocation(fix(56.0, 0))
        lm.simulateLocation(fix(56.0005, 60_000))    // inside the economy interval: dropped
        lm.simulateLocation(fix(56.001, 180_000))
        // Only the fixes at 0 and 180 000 ms are expected to be kept, so two points.
        waitFor("Идёт запись: 2 точек")
        click("Стоп")
        // Delivers the stop intent to the running service, then destroys it.
        runStartedService(service).destroy()
        waitFor("Запись остановлена, точек: 2")
        assertEquals(TrackState.Idle, container.trackRecordingState.value)

        click("Поделиться")
        until { shadowOf(activity).peekNextStartedActivity() != null }
        // The share goes through a chooser, and the actual send intent is its EXTRA_INTENT. Its
        // EXTRA_STREAM URI is read back as the GPX text.
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val gpx = activity.contentResolver.openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!)!!.reader().readText()
        assertEquals(2, Regex("<trkpt lat=\"56\\.").findAll(gpx).count())

        click("Очистить")
        // The first click opens a confirmation, and the last matching node is the button that
        // confirms it.
        compose.onAllNodes(hasText("Очистить")).onLast().performClick()
        waitFor("Запись остановлена, точек: 0")
    }

    @Test fun locationDeniedOrOffShowsItsDialog() {
        pickTeam()
        click("Начать запись")
        val request = shadowOf(activity).lastRequestedPermission
        // Answers the permission request with -1, which is PERMISSION_DENIED, for every permission
        // asked.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { -1 })
        waitFor("Нужен доступ к геолокации")
        click("Закрыть")
        grant(Manifest.permission.ACCESS_FINE_LOCATION)
        // With permission granted but location turned off, a different dialog is expected.
        shadowOf(activity.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        click("Начать запись")
        waitFor("Геолокация выключена")
    }
}
