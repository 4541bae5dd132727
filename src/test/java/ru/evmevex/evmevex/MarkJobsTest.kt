package ru.evmevex.evmevex

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.evmevex.evmevex.ui.photo.saveCapturedPhoto
import ru.evmevex.evmevex.data.db.MarkMemberSnapshot
import ru.evmevex.evmevex.data.track.RawFix
import ru.evmevex.evmevex.stubs.NtagChips

/** Jobs 3, 6, 7, 8, 10, 17: legend, a KP taken by NFC or by photo, the marks tab, uploads, trusted time. */
class MarkJobsTest : AppFixture() {
    private fun bindAll() = runBlocking {
        val b = container.memberChipBindingRepository
        b.bind(101, 1, "04A1B2C3D4E501", 1201)
        b.bind(101, 2, "04A1B2C3D4E502", 1202)
        b.bind(101, 3, "04A1B2C3D4E503", 1203)
    }

    @Test fun legendShowsLockedCheckpointsAndTotals() {
        pickTeam()
        tab("Легенда")
        waitFor("Родник у дороги")
        waitFor("сумма очков: 25")
        waitFor("Закрыто")
    }

    @Test fun kpChipAndBraceletsMakeOneMarkThatUploads() {
        pickTeam()
        bindAll()
        until { activity.boundUidsSnapshot.size == 3 }
        tap(NtagChips.tag("04A1B2C3D4E501"))           // a member first, nothing open: opens the overlay
        waitFor("Анна отмечен")
        tap(NtagChips.tag("04FF0000000055", KP55))     // the encrypted KP 55
        waitFor("КП 55 · 5 очк.")
        tap(NtagChips.tag("04A1B2C3D4E502"))
        tap(NtagChips.tag("04A1B2C3D4E503"))
        waitFor("Вера отмечен")
        val mark = runBlocking { container.markRepository.observeMarks(7, 101).first() }.single()
        assertEquals(listOf(1, 2, 3), mark.present)
        assertTrue(mark.complete)
        val cp = runBlocking { container.legendRepository.observeCheckpoints(7).first() }.first { it.number == 55 }
        assertTrue(cp.revealed)
        assertEquals("Вершина холма", cp.description)
        tap(NtagChips.tag("04FF0000000031", KP31))     // the next KP in the same overlay: no one is present yet
        waitFor("КП 31 · 3 очк.")
        compose.onNode(hasText("Анна · №", substring = true)).assertIsNotSelected()
        assertEquals(emptyList<Int>(), runBlocking { container.markRepository.observeMarks(7, 101).first() }.first { it.pointNumber == 31 }.present)
        click("Готово")
        until { cloud.marks.any { it["id"].toString().contains(mark.id) } }
        tap(NtagChips.tag("04FF0000000055", KP55))     // KP 55 again: it counts once
        click("Готово")
        tab("Отметки")
        waitFor("Взято КП: 2, очков: 8")
    }

    @Test fun aMarkChangedWhileItUploadsIsSentAgain() {
        val repo = container.markRepository
        val sample = container.trustedClock.sample()
        val id = runBlocking { repo.startKpTake(7, 101, 701, 31, 3, "04FF0000000031", KP31, 3, listOf(MarkMemberSnapshot(1, "04A1B2C3D4E501", 1201)), sample) }
        cloud.beforeAnswer = { cloud.beforeAnswer = null; runBlocking { repo.addMember(id, 701, MarkMemberSnapshot(2, "04A1B2C3D4E502", 1202), 3, sample) } }
        runBlocking { repo.uploadPending(7, 101) }
        runBlocking { repo.uploadPending(7, 101) }
        assertTrue(cloud.marks.last { it["id"].toString().contains(id) }.toString().contains("04A1B2C3D4E502"))
    }

    @Test fun photoMarkShowsOnTheMarksTabAndInTheLightbox() {
        pickTeam()
        grant(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = activity.getSystemService(LocationManager::class.java)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 56.1; longitude = 37.2; accuracy = 4f; time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        tab("Отметки")
        clickIcon("Сфотографировать КП")
        val field = compose.onNode(hasSetTextAction())
        field.performTextInput("99")
        waitFor("Ничего не найдено")
        field.performTextReplacement("4")
        click("КП 42")
        waitFor("изменить")

        val cp = runBlocking { container.legendRepository.observeCheckpoints(7).first() }.first { it.number == 42 }
        val frames = mutableStateListOf<String>()
        val dir = activity.filesDir
        val job = container.applicationScope.launch {
            saveCapturedPhoto(dir, "p1", jpeg(40, 20), 90, frames, container.scanFeedback, mutableStateOf(true))
            commitPhotoCapture(false, container.markRepository, "p1", frames.toList(), container.trustedClock.sample(), 7, 101, cp, 3, container, mutableStateOf(cp.id))
        }
        until { job.isCompleted }
        click("Закрыть")
        tab("Отметки")
        waitFor("4 очк. · фото 1")
        val mark = runBlocking { container.markRepository.observeMarks(7, 101).first() }.single()
        assertEquals(56.1, mark.locLat!!, 0.0)
        assertTrue(File(activity.filesDir, mark.photoPaths.single()).length() > 0)
        click("42")
        waitFor("КП 42 · ")
        clickIcon("Закрыть")
        until { compose.onAllNodes(hasText("КП 42 · ", substring = true)).fetchSemanticsNodes().isEmpty() }
    }

    @Test fun uploadPageSendsToEachTargetAndKeepsWhatFailed() {
        pickTeam()
        val sample = container.trustedClock.sample()
        assertTrue(sample.trustedMs != null) // the server's Date was seen
        val cp = runBlocking { container.legendRepository.observeCheckpoints(7).first() }.first { it.number == 42 }
        val rel = "photos/u1/f.jpg"
        File(activity.filesDir, rel).apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1, 2, 3)) }
        fun point(n: Int) = RawFix(56.0, 37.0, 5f, null, null, n.toLong(), n * 1_000_000L)
        local.stop()
        try {
            runBlocking {
                container.markRepository.createPhotoMark("u1", cp, 7, 101, listOf(rel), 3, sample)
                container.trackRepository.addFix(101, 7, "s1", point(1), sample)
                container.judgeScanRepository.record(7, "start", 1201, "04A1B2C3D4E501", sample)
            }
            clickIcon("Выгрузка")
            val pull = { compose.onNode(hasScrollAction() and hasAnyChild(hasText("Выгрузка"))).performTouchInput { swipeDown() } }
            pull()
            until { cloud.marks.any { it["id"].toString().contains("u1") } && cloud.photos.isNotEmpty() && cloud.points.isNotEmpty() && cloud.judgeScans.isNotEmpty() }
            waitFor("Отметки: 1, в облаке 1, на локальном 0")
            waitFor("Фото: 1, в облаке 1, на локальном 0")
            waitFor("Локальный сервер: Offline")

            startLocal()
            pull()
            waitFor("Точки трека: 1, в облаке 1, на локальном 1")
            waitFor("Отметки: 1, в облаке 1, на локальном 1")
            waitFor("Фото: 1, в облаке 1, на локальном 1")
            waitFor("Судейские сканы: 1, в облаке 1, на локальном 1")

            cloud.failWith = 500
            runBlocking { container.trackRepository.addFix(101, 7, "s1", point(2), sample) }
            click("Выгрузить трек")
            waitFor("Облако: Error")
            waitFor("Точки трека: 2, в облаке 1, на локальном 2")
        } finally {
            cloud.failWith = null
            runCatching { local.stop() }
            startLocal()
        }
    }

    @Test fun skewedDeviceClockShowsAWarning() {
        container.trustedClock.onServerTime(System.currentTimeMillis() + 10 * 60_000L)
        waitFor("Часы устройства расходятся с сервером на -9 мин")
    }

}
