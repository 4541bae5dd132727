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
import org.robolectric.shadows.ShadowToast
import ru.evmevex.evmevex.data.AdminSession
import ru.evmevex.evmevex.data.nfc.chipCodeFromHex
import ru.evmevex.evmevex.data.nfc.readChipCode
import ru.evmevex.evmevex.data.track.TrackProfile
import ru.evmevex.evmevex.stubs.NtagChips
import ru.evmevex.evmevex.ui.theme.ThemeMode

/** Jobs 11-16: settings, admin login, chip writing and checks, judge scans. */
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

        runBlocking { localModeChange(true, container, activity) }
        until { ShadowToast.getTextOfLatestToast()?.startsWith("Локальный режим до") == true }
        assertEquals(ru.evmevex.evmevex.data.SyncSource.Local, container.syncCoordinator.sourceFor(7))
        local.requests.clear()
        runBlocking { container.syncCoordinator.refreshAll(7) }
        assertTrue(local.requests.contains("GET race/7/legend"))
        runBlocking { localModeChange(false, container, activity) }
        until { ShadowToast.getTextOfLatestToast() == "Обновлено из интернета" }

        clickIcon("Настройки")
        click("Сбросить команду")
        click("Да")
        until { runBlocking { container.teamRepository.selectedTeam.first() } == null }
    }

    @Test fun adminLogsInWritesAndChecksChipsAndScansBracelets() {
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
        click("Проверка чипов КП")
        waitFor("Приложите чип КП")
        tap(blank)
        waitFor("КП 31 · 3 очк. · зелёный · nfc")

        click("Назад")
        click("Проверка браслетов")
        tap(NtagChips.tag("04A1B2C3D4E502"))
        waitFor("Участник № 1202")
        tap(blank)
        waitFor("Это чип КП")

        click("Назад")
        click("Старт / финиш")
        until { true }
        tap(NtagChips.tag("04A1B2C3D4E503"))
        waitFor("Записан № 1203")
        until { runBlocking { container.judgeScanRepository.observeCounts(7).first() }.total == 1 }

        click("Назад")
        click("Выйти")
        until { container.adminAuthRepository.session.value == AdminSession.LoggedOut }
        compose.onAllNodesWithText("Войти").onFirst().performClick()
    }
}
