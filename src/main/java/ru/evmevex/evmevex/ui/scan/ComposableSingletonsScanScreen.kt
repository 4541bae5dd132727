package ru.evmevex.evmevex.ui.scan

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Shared composable lambdas used by the scan screen.
 */
object ComposableSingletonsScanScreen {

    /** Hint that chips can be scanned in any order. */
    internal val anyOrderHint: @Composable LazyItemScope.() -> Unit = { Text(text = "Сканировать чипы можно в любом порядке", modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }

    /** Banner shown when NFC is unavailable. */
    internal val nfcUnavailableBanner: @Composable LazyItemScope.() -> Unit = { NfcUnavailableBanner(modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) }

    /** Close icon. */
    internal val closeIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Filled.Close, contentDescription = "Закрыть") }

    /** Label of the done button. */
    internal val doneLabel: @Composable RowScope.() -> Unit = { Text(text = "Готово", style = MaterialTheme.typography.labelLarge) }
}
