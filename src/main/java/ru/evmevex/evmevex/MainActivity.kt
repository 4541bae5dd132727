package ru.evmevex.evmevex

import android.Manifest
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.nfc.NfcAdapter
import android.nfc.NfcManager
import android.nfc.Tag
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat

import kotlinx.coroutines.flow.MutableStateFlow

import ru.evmevex.evmevex.data.ScanFeedbackPlayer
import ru.evmevex.evmevex.data.normalizeNfcUid
import ru.evmevex.evmevex.data.nfc.readChipCode
import ru.evmevex.evmevex.data.time.TrustedClock
import ru.evmevex.evmevex.data.track.TrackProfile
import ru.evmevex.evmevex.ui.theme.Kolco24Theme
import ru.evmevex.evmevex.ui.theme.isDark

/**
 * Single-activity host for the Compose UI.
 *
 * NFC runs in reader mode while the activity is resumed. Each discovered tag
 * goes to the first registered screen handler; with none registered, a tap on
 * a chip that carries a code or whose UID is bound is latched into
 * [nfcLaunchScan], and any other tag only gets the neutral feedback cue.
 */
class MainActivity : ComponentActivity(), NfcAdapter.ReaderCallback {

    private val nfcAdapter: NfcAdapter? by lazy {
        getSystemService(NfcManager::class.java)?.defaultAdapter
    }
    private val mainHandler = Handler(Looper.getMainLooper())

    val trustedClock: TrustedClock by lazy { (applicationContext as Kolco24App).container.trustedClock }

    /** Scan feedback player owned by the app container. */
    val scanFeedback: ScanFeedbackPlayer by lazy { (applicationContext as Kolco24App).container.scanFeedback }

    var nfcState by mutableStateOf(NfcState.NoHardware)
        private set
    var locationGranted by mutableStateOf(false)
        private set

    /** Latest scan captured while no screen handler was registered. */
    val nfcLaunchScan = MutableStateFlow<CapturedScan?>(null)

    /**
     * UIDs of the bound chips. Read from [onTagDiscovered] on the NFC binder
     * thread, so the set is replaced as a whole rather than mutated.
     */
    @Volatile var boundUidsSnapshot: Set<String> = emptySet()

    @Volatile var onTagScanned: ((String) -> Unit)? = null
    @Volatile var onTagForProvision: ((Tag) -> Unit)? = null
    @Volatile var onTagForVerify: ((Tag) -> Unit)? = null
    @Volatile var onTagForMark: ((Tag) -> Unit)? = null
    @Volatile var onTagForJudgeScan: ((Tag) -> Unit)? = null
    @Volatile var onTagForChipInfo: ((Tag) -> Unit)? = null
    /**
     * Captured scan waiting for a screen to consume it; it is not written by the activity itself.
     */
    val pendingScan = MutableStateFlow<CapturedScan?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme mode is read once here, synchronously, so the window background and system
        // bars match the theme before the first frame; later changes are picked up by the Compose
        // state below.
        val themeMode = (applicationContext as Kolco24App).container.themePreference.mode.value
        val systemDark =
            (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES
        // Paint the window background in the theme colour before Compose draws.
        window.decorView.setBackgroundColor(
            if (isDark(themeMode, systemDark)) Color.parseColor("#201A19") else Color.parseColor("#EEF0F3"),
        )
        // The bar styles capture this value once, so a theme change after creation does not update
        // the bar icon colours here.
        val darkNow = isDark(themeMode, systemDark)
        // Transparent status bar, translucent nav bar; both follow the resolved theme.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.auto(
                lightScrim = Color.TRANSPARENT,
                darkScrim = Color.TRANSPARENT,
            ) { darkNow },
            navigationBarStyle = SystemBarStyle.auto(
                lightScrim = Color.argb(230, 255, 255, 255),
                darkScrim = Color.argb(128, 27, 27, 27),
            ) { darkNow },
        )
        setContent {
            val container = remember {
                (applicationContext as Kolco24App).container
            }
            val themeMode by container.themePreference.mode.collectAsState()
            val trackProfile by container.trackProfilePreference.profile.collectAsState()
            // Inside Compose the system dark flag comes from isSystemInDarkTheme, so the UI
            // follows configuration changes.
            Kolco24Theme(isDark(themeMode, isSystemInDarkTheme())) {
                Kolco24AppRoot(
                    themeMode,
                    { container.themePreference.setMode(it) },
                    trackProfile == TrackProfile.Economy,
                    { economy ->
                        container.trackProfilePreference.setProfile(
                            if (economy) TrackProfile.Economy else TrackProfile.Precise,
                        )
                    },
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // NFC state is recomputed on every resume because the user may toggle NFC in settings
        // while the activity is paused.
        nfcState = when {
            nfcAdapter == null -> NfcState.NoHardware
            nfcAdapter?.isEnabled == false -> NfcState.Disabled
            else -> NfcState.Available
        }
        // Reader mode is enabled only while resumed and is paired with disableReaderMode in
        // onPause.
        if (nfcState == NfcState.Available) {
            nfcAdapter?.enableReaderMode(this, this, READER_FLAGS, null)
        }
        // Either fine or coarse location counts as granted.
        locationGranted = ContextCompat.checkSelfPermission(
            this, Manifest.permission.ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_COARSE_LOCATION,
            ) == PackageManager.PERMISSION_GRANTED
    }

    override fun onPause() {
        super.onPause()
        nfcAdapter?.disableReaderMode(this)
    }

    /**
     * Called on the NFC binder thread when a tag is in range. The first registered
     * handler gets the tag on the main thread; without one, a chip with a readable
     * code or a bound UID is latched into [nfcLaunchScan].
     */
    override fun onTagDiscovered(tag: Tag) {
        // Handlers are checked in a fixed priority order and only the first non-null one runs;
        // chip info wins over provisioning, verification, judge scan, mark and plain UID scan.
        // Each one is posted to the main thread because this callback runs on the NFC binder
        // thread.
        onTagForChipInfo?.let { handler -> mainHandler.post { handler(tag) }; return }
        onTagForProvision?.let { handler -> mainHandler.post { handler(tag) }; return }
        onTagForVerify?.let { handler -> mainHandler.post { handler(tag) }; return }
        onTagForJudgeScan?.let { handler -> mainHandler.post { handler(tag) }; return }
        onTagForMark?.let { handler ->
            mainHandler.post { handler(tag) }
            return
        }
        // The plain scan handler receives only the normalized UID, computed here on the binder
        // thread, not the Tag.
        onTagScanned?.let { handler ->
            val uid = normalizeNfcUid(tag.id)
            mainHandler.post { handler(uid) }
            return
        }
        // With no handler registered, the tag is read here on the binder thread while it is still
        // in range; the clock sample is taken before the chip read so the scan time reflects the
        // tap rather than the read duration.
        val uid = normalizeNfcUid(tag.id)
        val sample = trustedClock.sample()
        val code = readChipCode(tag)
        // A scan is kept when the chip yields a code or its UID is in the bound set; a later tap
        // overwrites an unconsumed earlier one, since the flow holds only the latest value.
        if (code != null || uid in boundUidsSnapshot) {
            nfcLaunchScan.value = CapturedScan(sample = sample, code = code, uid = uid)
        } else {
            // Unbound tag without a chip code: only play the neutral cue.
            scanFeedback.neutral()
        }
    }

    private companion object {
        /**
         * Polls all four NFC technologies. The NDEF check is skipped so tags are delivered without
         * the platform probing for NDEF first, and the platform sound is off so the app's own
         * feedback cue is the only sound.
         */
        const val READER_FLAGS =
            NfcAdapter.FLAG_READER_NFC_A or
                NfcAdapter.FLAG_READER_NFC_B or
                NfcAdapter.FLAG_READER_NFC_F or
                NfcAdapter.FLAG_READER_NFC_V or
                NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK or
                NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS
    }
}
