package ru.evmevex.evmevex.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

enum class ThemeMode { System, Light, Dark }

fun isDark(mode: ThemeMode, systemDark: Boolean): Boolean = when (mode) {
    ThemeMode.System -> systemDark
    ThemeMode.Light -> false
    ThemeMode.Dark -> true
}

/** Orange of the call-to-action controls. */
val orangeCta = Color(0xFFF57C00)

private val light = lightColorScheme(
    primary = Color(0xFF1565C0), secondary = orangeCta, background = Color(0xFFEEF0F3), surface = Color(0xFFFFFFFF),
)
private val dark = darkColorScheme(
    primary = Color(0xFF90CAF9), secondary = orangeCta, background = Color(0xFF201A19), surface = Color(0xFF2B2322),
)

@Composable
fun Kolco24Theme(darkTheme: Boolean, content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = if (darkTheme) dark else light, content = content)
}
