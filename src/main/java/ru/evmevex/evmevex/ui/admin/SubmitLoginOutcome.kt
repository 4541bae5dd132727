package ru.evmevex.evmevex.ui.admin

import androidx.compose.runtime.MutableState
import ru.evmevex.evmevex.data.LoginOutcome
import ru.evmevex.evmevex.data.adminErrorMessage

/**
 * Maps a [LoginOutcome] to [AdminLoginState]: [LoginOutcome.Success] resets
 * the state to idle; every other outcome surfaces the mapped message via
 * [adminErrorMessage].
 */
suspend fun submitLoginOutcome(
    outcome: LoginOutcome,
    loginState: MutableState<AdminLoginState>,
) {
    // Success clears any earlier error; all other outcomes, including ones added later, fall
    // through to an error message.
    loginState.value =
        when (outcome) {
            LoginOutcome.Success -> AdminLoginState.Idle
            else -> AdminLoginState.Error(adminErrorMessage(outcome))
        }
}
