/*
 * Stores two fixed composable label lambdas for RowScope content, each a single titleSmall Text;
 * keeping them in vals lets callers reuse one instance rather than building a new lambda.
 */
package ru.evmevex.evmevex.ui.team

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsBindChipSheetKt {
    /**
     * Row-scoped, so it fits RowScope content slots such as button content.
     */
    internal val rebindLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Перепривязать",
            style = MaterialTheme.typography.titleSmall,
        )
    }

    internal val openNfcSettingsLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Открыть настройки NFC",
            style = MaterialTheme.typography.titleSmall,
        )
    }
}
