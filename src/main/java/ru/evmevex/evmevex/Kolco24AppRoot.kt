package ru.evmevex.evmevex

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.evmevex.evmevex.ui.theme.ThemeMode

@Composable
fun Kolco24AppRoot(themeMode: ThemeMode, onThemeMode: (ThemeMode) -> Unit, economy: Boolean, onEconomy: (Boolean) -> Unit) {
    Text("x")
}
