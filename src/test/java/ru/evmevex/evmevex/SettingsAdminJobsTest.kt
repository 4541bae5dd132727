package ru.evmevex.evmevex

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.evmevex.evmevex.data.AdminSession
import ru.evmevex.evmevex.data.nfc.chipCodeFromHex
import ru.evmevex.evmevex.data.nfc.readChipCode
import ru.evmevex.evmevex.data.track.TrackProfile
import ru.evmevex.evmevex.stubs.NtagChips
import ru.evmevex.evmevex.ui.theme.ThemeMode

/** Jobs 11-13: settings, admin login and logout, chip writing. */
class SettingsAdminJobsTest : AppFixture() {
    @Test fun settingsPersistAndLocalModePinsTheLocalServer() {
        pickTeam()
        clickIcon("Настройки")
        click("Тёмная")
        assertEquals(ThemeMode.Dark, container.themePreference.mode.value)
        compose.onAllNodesWithText("Экономный режим трека").onFirst().assertExists()
        container.trackProfilePreference.setProfile(TrackProfile.Economy)
        activity.recreate()
        compose.waitForIdle()
        assertEquals(ThemeMode.Dark, container.themePreference.mode.value)
        assertEquals(TrackProfile.Economy, container.trackProfilePreference.profile.value)

        assertTrue(runBlocking { container.syncCoordinator.enterLocalMode() } is ru.evmevex.evmevex.data.sync.LocalModeOutcome.PinnedUntil)
        assertEquals(ru.evmevex.evmevex.data.SyncSource.Local, container.syncCoordinator.sourceFor(7))
        local.requests.clear()
        runBlocking { container.syncCoordinator.refreshAll(7) }
        assertTrue(local.requests.contains("GET race/7/legend"))
        assertEquals(ru.evmevex.evmevex.data.sync.LocalModeOutcome.CloudUpdated, runBlocking { container.syncCoordinator.exitLocalMode() })

        clickIcon("Настройки")
        click("Сбросить команду")
        click("Да")
        until { runBlocking { container.teamRepository.selectedTeam.first() } == null }
    }

    @Test fun adminLogsInAndWritesACheckpointChip() {
        pickTeam()
        clickIcon("Настройки")
        click("Судейский режим")
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("judge@kolco24.test")
        fields[1].performTextInput("wrong")
        click("Войти")
        waitFor("Неверный e-mail или пароль")
        fields[1].performTextInput("x") // still wrong
        fields[1].assertExists()
        runBlocking { assertEquals(ru.evmevex.evmevex.data.LoginOutcome.Success, container.adminAuthRepository.login("judge@kolco24.test", "judge-pass")) }
        waitFor("Вход: judge@kolco24.test")

        click("Запись чипов КП")
        waitFor("КП 31")
        val blank = NtagChips.tag("04AB000000CAFE")
        tap(blank)
        waitFor("Чип КП 31 записан")
        assertArrayEquals(chipCodeFromHex(KP31), readChipCode(blank))


        click("Назад")
        click("Выйти")
        until { container.adminAuthRepository.session.value == AdminSession.LoggedOut }
        compose.onAllNodesWithText("Войти").onFirst().performClick()
    }
}
