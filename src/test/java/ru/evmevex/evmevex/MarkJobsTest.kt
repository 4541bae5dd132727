package ru.evmevex.evmevex

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.evmevex.evmevex.data.track.RawFix
import ru.evmevex.evmevex.stubs.NtagChips

/** Jobs 3, 6, 10, 17: legend, a KP taken by NFC, uploads, trusted time. */
class MarkJobsTest : AppFixture() {
    private fun bindAll() = runBlocking {
        val b = container.memberChipBindingRepository
        b.bind(101, 1, "04A1B2C3D4E501", 1201)
        b.bind(101, 2, "04A1B2C3D4E502", 1202)
        b.bind(101, 3, "04A1B2C3D4E503", 1203)
    }

    @Test fun legendShowsLockedCheckpointsAndTotals() {
        pickTeam()
        click("Легенда")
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
        click("Готово")
        until { cloud.marks.any { it["id"].toString().contains(mark.id) } }
    }

    @Test fun uploadPageSendsTrackAndJudgeScans() {
        pickTeam()
        val sample = container.trustedClock.sample()
        assertTrue(sample.trustedMs != null) // the server's Date was seen
        runBlocking {
            container.trackRepository.addFix(101, 7, "s1", RawFix(56.0, 37.0, 5f, null, null, 1L, 1_000_000L), sample)
            container.judgeScanRepository.record(7, "start", 1201, "04A1B2C3D4E501", sample)
        }
        clickIcon("Выгрузка")
        click("Выгрузить трек")
        click("Выгрузить сканы")
        until { cloud.points.isNotEmpty() && cloud.judgeScans.isNotEmpty() }
        waitFor("Точки трека: 1, в облаке 1")
        waitFor("Облако: Ok")
    }

    @Test fun skewedDeviceClockShowsAWarning() {
        container.trustedClock.onServerTime(System.currentTimeMillis() + 10 * 60_000L)
        waitFor("Часы устройства расходятся с сервером на -9 мин")
    }

}
