/*
 * Drives the settings and judge screens through the fixture's Compose rule against the stub cloud
 * and local servers and the stub NFC chips. Each test checks both what the screen shows and the
 * resulting state in the container, the stub servers or the database. Every test starts from
 * pickTeam. The judge tests also log in through login() before opening a judge screen.
 */
package ru.evmevex.evmevex

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import ru.evmevex.evmevex.data.SyncSource
import ru.evmevex.evmevex.data.AdminSession
import ru.evmevex.evmevex.data.nfc.chipCodeFromHex
import ru.evmevex.evmevex.data.nfc.readChipCode
import ru.evmevex.evmevex.data.track.TrackProfile
import ru.evmevex.evmevex.stubs.NtagChips
import ru.evmevex.evmevex.ui.theme.ThemeMode

/** Jobs 11-16: settings, admin login and logout, chip writing, chip and bracelet checks, start/finish scans. */
class SettingsAdminJobsTest : AppFixture() {
    /**
     * Matches the latest toast by prefix, so text that follows the prefix does not affect the
     * check.
     */
    private fun toast(prefix: String) = until { ShadowToast.getTextOfLatestToast()?.startsWith(prefix) == true }

    @Test fun settingsPersistSwitchLocalModeAndReset() {
        pickTeam()
        clickIcon("Настройки")
        click("Тёмная")
        compose.onAllNodes(isToggleable())[0].performClick()
        // Recreating the activity checks that the chosen theme and track profile are read back
        // from the preferences, not kept in screen state.
        activity.recreate()
        compose.waitForIdle()
        assertEquals(ThemeMode.Dark, container.themePreference.mode.value)
        assertEquals(TrackProfile.Economy, container.trackProfilePreference.profile.value)

        clickIcon("Настройки")
        val localSwitch = compose.onAllNodes(isToggleable())[1]
        localSwitch.performClick()
        toast("Локальный режим до ")
        assertEquals(SyncSource.Local, container.syncCoordinator.sourceFor(7))
        // Clears earlier requests so the check below sees only what this refreshAll sent to the
        // local server.
        local.requests.clear()
        runBlocking { container.syncCoordinator.refreshAll(7) }
        assertTrue(local.requests.contains("GET race/7/legend"))
        localSwitch.performClick()
        toast("Обновлено из интернета")
        // With the local server stopped, switching local mode on must fail, show its toast and
        // leave the switch off. The finally block restarts the server for the fixture even if
        // these checks fail.
        local.stop()
        try {
            localSwitch.performClick()
            toast("Локальный сервер недоступен")
            until { runCatching { localSwitch.assertIsOff() }.isSuccess }
        } finally {
            startLocal()
        }

        click("Сбросить команду")
        click("Да")
        waitFor("Команда не выбрана")
        // Creates a photo mark first so that clearing the database has a mark to remove.
        runBlocking {
            val cp = container.legendRepository.observeCheckpoints(7).first().first()
            container.markRepository.createPhotoMark("c1", cp, 7, 101, emptyList(), 3, container.trustedClock.sample())
        }
        click("Очистить базу данных")
        click("Да")
        // Clearing runs after the click returns, so the test polls until both the checkpoints of
        // race 7 and the marks of team 101 are empty.
        until { runBlocking { container.legendRepository.observeCheckpoints(7).first().isEmpty() && container.markRepository.observeMarks(7, 101).first().isEmpty() } }
    }

    private fun login() {
        clickIcon("Настройки")
        click("Судейский режим")
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("judge@kolco24.test")
        // The wrong password must show the error first. The stub resets its bad-login count on the
        // successful login that follows, so repeated login() calls stay under its limit.
        fields[1].performTextInput("wrong")
        click("Войти")
        waitFor("Неверный e-mail или пароль")
        // Replacement, not input, because the field still holds "wrong".
        fields[1].performTextReplacement("judge-pass")
        click("Войти")
        waitFor("Вход: judge@kolco24.test")
    }

    @Test fun adminWritesAChipLogsOutAndIsLoggedOutByA401() {
        pickTeam()
        login()
        click("Запись чипов КП")
        waitFor("КП 31")
        val blank = NtagChips.tag("04AB000000CAFE")
        tap(blank)
        waitFor("Чип КП 31 записан")
        // The blank stub chip's memory must now hold the KP31 code as readChipCode reads it.
        assertArrayEquals(chipCodeFromHex(KP31), readChipCode(blank))
        click("Назад")
        click("Выйти")
        waitFor("Пароль")

        login()
        click("Запись чипов КП")
        waitFor("КП 31")
        // Clears the stub's tokens, so the next authorized call, the chip bind, gets 401. The app
        // is then expected to return to the password screen with the session LoggedOut.
        cloud.expireTokens()
        tap(NtagChips.tag("04AB000000BEEF"))
        waitFor("Пароль")
        assertEquals(AdminSession.LoggedOut, container.adminAuthRepository.session.value)
    }

    @Test fun adminChecksChipsAndBraceletsAndScansAtTheStart() {
        pickTeam()
        login()
        click("Проверка чипов КП")
        // A chip holding the KP31 code is expected to show its checkpoint line. A blank chip gives
        // "Чип без кода".
        tapUntil(NtagChips.tag("04FF0000000031", KP31), "КП 31 · 3 очк. · ")
        tap(NtagChips.tag("04AB000000F00D"))
        waitFor("Чип без кода")
        click("Назад")

        click("Проверка браслетов")
        tapUntil(NtagChips.tag("04A1B2C3D4E501"), "Участник № 1201")
        // A checkpoint chip on the bracelet check screen must be told apart from a bracelet.
        tap(NtagChips.tag("04FF0000000031", KP31))
        waitFor("Это чип КП")
        click("Назад")

        click("Старт / финиш")
        tapUntil(NtagChips.tag("04DEAD00000001"), "Неизвестный браслет")
        tap(NtagChips.tag("04A1B2C3D4E502"))
        waitFor("Записан № 1202")
        // The scan is written after the text appears, so the test polls the count before reading
        // the table directly.
        until { runBlocking { container.judgeScanRepository.observeCounts(7).first() }.total == 1 }
        container.database.openHelper.readableDatabase.query("SELECT participantNumber, trustedTakenAt FROM judge_scans").use { c ->
            assertEquals(1, c.count)
            c.moveToFirst()
            assertEquals(1202, c.getInt(0))
            // The stored scan must carry a trusted time, not null.
            assertTrue(!c.isNull(1))
        }
    }
}
