package ru.evmevex.evmevex.ui.admin

import android.nfc.Tag
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import ru.evmevex.evmevex.MainActivity

/**
 * Registers [onTag] as the host activity's verify-tag callback while in composition and
 * clears it again on dispose.
 */
@Composable
internal fun OnTagVerifyDisposable(
    host: MainActivity?,
    onTag: (Tag) -> Unit,
) {
    // Keyed on host, so a new activity gets the callback and the old one is cleared.
    DisposableEffect(host) {
        host?.onTagForVerify = onTag
        onDispose {
            // Clears the callback so tags seen after leaving this screen do not reach onTag.
            host?.onTagForVerify = null
        }
    }
}
