/*
 * Lists the fixed ways a login attempt can end, one object per case.
 */
package ru.evmevex.evmevex.data

/** Result of a login attempt. */
sealed interface LoginOutcome {
    data object Success : LoginOutcome
    data object InvalidCredentials : LoginOutcome
    data object RateLimited : LoginOutcome
    data object Offline : LoginOutcome
    data object Error : LoginOutcome
}
