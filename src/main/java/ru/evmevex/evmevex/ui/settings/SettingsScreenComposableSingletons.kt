/*
 * Holds fixed composable lambdas for text labels and a back-arrow icon, built once as object
 * properties so each use receives the same lambda instance.
 */
package ru.evmevex.evmevex.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shared composable lambdas used by the settings screen: title, back icon and button labels.
 */
internal object SettingsScreenComposableSingletons {

    val settingsTitle: @Composable () -> Unit = { Text("Настройки") }
    /**
     * contentDescription gives the icon text that accessibility services read aloud.
     */
    val backIcon: @Composable () -> Unit =
        { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад") }
    /**
     * The RowScope receiver lets these labels fill row-scoped content slots, such as Material3
     * button content.
     */
    val cancelLabel: @Composable RowScope.() -> Unit = { Text("Отмена") }
    val closeLabel: @Composable RowScope.() -> Unit = { Text("Закрыть") }
    val themeLabel: @Composable () -> Unit = { Text("Тема") }
}
