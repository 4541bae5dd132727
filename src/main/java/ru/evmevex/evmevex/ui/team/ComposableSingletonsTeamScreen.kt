/*
 * Stores fixed composable lambdas for the team screen: a plain title Text and a row label made of
 * an NFC icon plus text. Being vals in an object, each lambda is a single shared instance.
 */
package ru.evmevex.evmevex.ui.team

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Nfc
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ru.evmevex.evmevex.ui.theme.orangeCta

internal object ComposableSingletonsTeamScreenKt {
    /**
     * Has no receiver, unlike the label below, so it fits slots typed as a plain composable.
     */
    internal val teamTitle: @Composable () -> Unit = {
        Text("Команда")
    }

    /**
     * Icon is decorative (null contentDescription), 18dp and tinted orangeCta; the 6dp Spacer
     * separates it from the labelMedium text.
     */
    internal val bindChipLabel: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.Nfc,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = orangeCta,
        )
        Spacer(Modifier.width(6.dp))
        Text(
            text = "Привязать",
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
