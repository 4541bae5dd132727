/*
 * Clears the shared capture-in-progress flag held in Compose state.
 */
package ru.evmevex.evmevex.ui.photo

import androidx.compose.runtime.MutableState

internal suspend fun resetCapturingState(isCapturing: MutableState<Boolean>) {
    isCapturing.value = false
}
