package ru.evmevex.evmevex

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import ru.evmevex.evmevex.stubs.NtagChips

/** Jobs 1, 2, 4, 5: start, pick race and team, bind and unbind a bracelet, chip info. */
class TeamJobsTest : AppFixture() {
    @Test fun startShowsTheThreeTabs() {
        listOf("Отметки", "Легенда", "Команда").forEach { waitFor(it, substring = false) }
    }

    @Test fun pickTeamBindUnbindAndChipInfo() {
        pickTeam()
        assertEquals(101, runBlocking { container.teamRepository.selectedTeam.first()?.teamId })
        compose.onAllNodes(hasText("Привязать")).onFirst().performClick()
        waitFor("Приложите браслет")
        tap(NtagChips.tag("04A1B2C3D4E501"))
        waitFor("Привязан браслет № 1201")
        click("Закрыть")
        click("№ 1201")
        click("Отвязать")
        until { runBlocking { container.memberChipBindingRepository.findByUid("04A1B2C3D4E501") } == null }
        assertNull(runBlocking { container.memberChipBindingRepository.findByUid("04A1B2C3D4E501") })

        clickIcon("Инфо о чипе")
        tap(NtagChips.tag("04C0FFEE000001"))
        waitFor("Модель: NTAG213")
    }

    @Test fun braceletOutsideThePoolIsRefused() {
        pickTeam()
        compose.onAllNodes(hasText("Привязать")).onFirst().performClick()
        waitFor("Приложите браслет")
        tap(NtagChips.tag("04DEAD00000001"))
        waitFor("не из этой гонки")
    }
}
