package ru.evmevex.evmevex

import android.graphics.Bitmap
import android.nfc.Tag
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import ru.evmevex.evmevex.stubs.RaceServerStub
import ru.evmevex.evmevex.stubs.ShadowNtagNfcA

/** Stand-in servers, NFC taps and MainActivity for the job tests. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowNtagNfcA::class], qualifiers = "w411dp-h891dp")
abstract class AppFixture {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    val activity get() = compose.activity
    val container get() = (ApplicationProvider.getApplicationContext<Kolco24App>()).container

    fun waitFor(text: String, substring: Boolean = true) = try {
        until { compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: androidx.compose.ui.test.ComposeTimeoutException) {
        println(compose.onAllNodes(isRoot()).printToString(Int.MAX_VALUE))
        throw e
    }

    fun click(text: String) {
        waitFor(text, substring = false)
        compose.onNodeWithText(text).performClick()
        compose.waitForIdle()
    }

    /** A chip tap as the NFC adapter delivers it. */
    fun tap(tag: Tag) {
        activity.onTagDiscovered(tag)
        ShadowLooper.idleMainLooper()
        compose.waitForIdle()
    }

    /** Taps again, as a user would, until [text] shows: a screen ignores taps until its data is loaded. */
    fun tapUntil(tag: Tag, text: String) =
        until { tap(tag); compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    fun until(check: () -> Boolean) = compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); check() }

    /** Race 7, team «Лоси», through the team picker. */
    fun pickTeam() {
        tab("Команда")
        click("Выбрать команду")
        click("Кольцо-24 Осень")
        click("12. Лоси")
        click("Выбрать")
        waitFor("12. Лоси")
        until {
            runBlocking { container.legendRepository.observeCheckpoints(7).first().isNotEmpty() && container.memberTagsRepository.observeForRace(7).first().isNotEmpty() }
        }
    }

    /** The tab's label comes first in the tree; a screen title may repeat it. */
    fun tab(label: String) {
        waitFor(label, substring = false)
        compose.onAllNodes(hasText(label)).onFirst().performClick()
        compose.waitForIdle()
    }

    fun clickIcon(description: String) {
        until { compose.onAllNodes(hasContentDescription(description)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasContentDescription(description)).performClick()
        compose.waitForIdle()
    }

    fun grant(vararg permissions: String) = shadowOf(activity.application).grantPermissions(*permissions)

    companion object {
        lateinit var cloud: RaceServerStub
        lateinit var local: RaceServerStub

        @JvmStatic @BeforeClass fun startServers() {
            cloud = RaceServerStub(RaceServerStub.CLOUD_PORT).start()
            startLocal()
        }

        fun startLocal() {
            local = RaceServerStub(RaceServerStub.LOCAL_PORT, local = true).start()
        }

        /** JPEG bytes of a blank [width] x [height] picture, as a camera hands them over. */
        fun jpeg(width: Int, height: Int): ByteArray = ByteArrayOutputStream().also {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()

        @JvmStatic @AfterClass fun stopServers() {
            cloud.stop(); local.stop()
        }

        const val KP31 = "0a1b2c3d4e5f60718293a4b5c6d7e8f9"
        const val KP55 = "00112233445566778899aabbccddeeff"
    }
}

