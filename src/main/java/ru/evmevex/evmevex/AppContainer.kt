/*
 * Builds the app's shared services once per application context: the trusted clock, scan feedback,
 * preference holders, a location engine, the Room database, cloud and optional local API clients,
 * the repositories, and a few MutableStateFlows that screens share. Properties initialize in
 * declaration order, so a property can only read values declared above it. The admin auth
 * repository and the cloud ApiClient depend on each other, so each reaches the other through a
 * lambda that runs later, not during construction. The theme, track profile and install id all
 * live in the "settings" preferences file, so their keys must stay distinct.
 */
package ru.evmevex.evmevex

import android.content.Context
import android.provider.Settings
import androidx.room.Room
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import ru.evmevex.evmevex.data.AdminAuthRepository
import ru.evmevex.evmevex.data.AdminSession
import ru.evmevex.evmevex.data.JudgeScanRepository
import ru.evmevex.evmevex.data.LegendRepository
import ru.evmevex.evmevex.data.MarkRepository
import ru.evmevex.evmevex.data.MemberChipBindingRepository
import ru.evmevex.evmevex.data.MemberTagsRepository
import ru.evmevex.evmevex.data.RaceRepository
import ru.evmevex.evmevex.data.ScanFeedbackPlayer
import ru.evmevex.evmevex.data.SyncSource
import ru.evmevex.evmevex.data.TeamRepository
import ru.evmevex.evmevex.data.ThemePreference
import ru.evmevex.evmevex.data.TrackProfilePreference
import ru.evmevex.evmevex.data.UploadTargets
import ru.evmevex.evmevex.data.api.ApiClient
import ru.evmevex.evmevex.data.db.AppDatabase
import ru.evmevex.evmevex.data.sync.SyncCoordinator
import ru.evmevex.evmevex.data.time.TrustedClock
import ru.evmevex.evmevex.data.track.CurrentLocationProvider
import ru.evmevex.evmevex.data.track.EngineType
import ru.evmevex.evmevex.data.track.FusedCurrentLocationProvider
import ru.evmevex.evmevex.data.track.LocationManagerCurrentLocationProvider
import ru.evmevex.evmevex.data.track.TrackRepository
import ru.evmevex.evmevex.data.track.TrackState
import ru.evmevex.evmevex.ui.admin.ProvisionState

/** The app's single set of services, settings and repositories. */
class AppContainer(context: Context) {
    /**
     * The application context is kept so the long-lived container holds no reference to an
     * Activity passed in as the context.
     */
    private val app = context.applicationContext
    /**
     * Each name opens its own private SharedPreferences file; asking for the same name twice gives
     * the same stored data.
     */
    private fun prefs(name: String) = app.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * The lambda supplies the boot count from Settings.Global; a missing setting reads as -1,
     * which takeIf turns into null.
     */
    val trustedClock = TrustedClock(prefs("clock")) {
        Settings.Global.getInt(app.contentResolver, Settings.Global.BOOT_COUNT, -1).takeIf { it >= 0 }
    }
    val scanFeedback = ScanFeedbackPlayer(app)
    val themePreference = ThemePreference(prefs("settings"))
    val trackProfilePreference = TrackProfilePreference(prefs("settings"))

    /** Fused when Play services are there, else the platform LocationManager. */
    val engineType: EngineType = try {
        // A RuntimeException thrown by the Play services check also selects Legacy.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(app) == ConnectionResult.SUCCESS) EngineType.Fused
        else EngineType.Legacy
    } catch (e: RuntimeException) {
        EngineType.Legacy
    }
    val currentLocationProvider: CurrentLocationProvider =
        if (engineType == EngineType.Fused) FusedCurrentLocationProvider(app) else LocationManagerCurrentLocationProvider(app)

    val database: AppDatabase = Room.databaseBuilder(app, AppDatabase::class.java, "kolco24.db").build()
    /**
     * Generated and stored with apply() on the first launch only; later launches read the saved
     * value, so the id stays the same until app data is cleared. UploadTargets and the uploads use
     * it as the source install id.
     */
    private val installId: String = prefs("settings").let { p ->
        p.getString("install_id", null) ?: UUID.randomUUID().toString().also { p.edit().putString("install_id", it).apply() }
    }

    /**
     * apiClient is declared below, so it is still unset while this line runs; the lambda reads it
     * only when the repository calls it later.
     */
    val adminAuthRepository: AdminAuthRepository = AdminAuthRepository(prefs("admin")) { apiClient }
    /**
     * The token lambda reads the current admin session on each call, so login and logout take
     * effect without rebuilding the client; it gives null when no one is logged in.
     */
    val apiClient: ApiClient = ApiClient(app.getString(R.string.cloud_base_url), trustedClock) {
        (adminAuthRepository.session.value as? AdminSession.LoggedIn)?.token
    }
    /**
     * A local client exists only when local_base_url is non-blank; otherwise it is null and
     * api(Local) returns null, which refreshResource reports as Skipped.
     */
    private val localApiClient = app.getString(R.string.local_base_url).takeIf { it.isNotBlank() }?.let { ApiClient(it, trustedClock) }
    /**
     * Every source other than Local gets the cloud client.
     */
    fun api(source: SyncSource): ApiClient? = if (source == SyncSource.Local) localApiClient else apiClient

    val uploadTargets = UploadTargets(apiClient, localApiClient, installId)
    val raceRepository = RaceRepository(database.dao(), apiClient)
    val teamRepository = TeamRepository(database.dao(), ::api)
    val legendRepository = LegendRepository(database, ::api)
    val memberTagsRepository = MemberTagsRepository(database.dao(), ::api)
    val memberChipBindingRepository = MemberChipBindingRepository(database)
    val markRepository = MarkRepository(database.dao(), uploadTargets, app.filesDir)
    val trackRepository = TrackRepository(database.dao(), uploadTargets)
    val judgeScanRepository = JudgeScanRepository(database.dao(), uploadTargets)
    val syncCoordinator = SyncCoordinator(teamRepository, legendRepository, memberTagsRepository, ::api)

    val localModeBusy = MutableStateFlow(false)
    /**
     * The SupervisorJob keeps one failed child from cancelling its siblings; nothing here cancels
     * the scope, so it lasts as long as the container.
     */
    val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * The provisioning flows are held by the container, so their values outlive any screen that
     * reads or writes them.
     */
    val provisioningState = MutableStateFlow<ProvisionState>(ProvisionState.WaitingForChip)
    val provisioningFreshTokens = MutableStateFlow<Map<Int, List<String>>>(emptyMap())
    val provisioningPendingCleanup = AtomicBoolean(false)
    val provisioningActiveRaceId = MutableStateFlow<Int?>(null)
    val provisioningActivePage = MutableStateFlow(0)

    val trackRecordingState = MutableStateFlow<TrackState>(TrackState.Idle)

    /** Empties every table (blocking; call off the main thread). */
    fun clearDatabase() = database.clearAllTables()
}
