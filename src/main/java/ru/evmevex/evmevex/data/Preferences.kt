/*
 * Two settings holders, each reading its saved value from SharedPreferences once, at construction,
 * into a MutableStateFlow that is exposed read-only. A setter saves the new value with apply() and
 * then updates the flow, so collectors see the change at once. A missing or unknown theme name
 * falls back to System.
 */
package ru.evmevex.evmevex.data

import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import ru.evmevex.evmevex.data.track.TrackProfile
import ru.evmevex.evmevex.data.track.parseTrackProfile
import ru.evmevex.evmevex.ui.theme.ThemeMode

class ThemePreference(private val prefs: SharedPreferences) {
    private val _mode = MutableStateFlow(ThemeMode.entries.find { it.name == prefs.getString("theme", null) } ?: ThemeMode.System)
    val mode: StateFlow<ThemeMode> = _mode

    fun setMode(mode: ThemeMode) {
        prefs.edit().putString("theme", mode.name).apply()
        _mode.value = mode
    }
}

class TrackProfilePreference(private val prefs: SharedPreferences) {
    private val _profile = MutableStateFlow(parseTrackProfile(prefs.getString("track_profile", null)))
    val profile: StateFlow<TrackProfile> = _profile

    fun setProfile(profile: TrackProfile) {
        prefs.edit().putString("track_profile", profile.name).apply()
        _profile.value = profile
    }
}
