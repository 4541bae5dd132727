package ru.evmevex.evmevex.data

/** Whether an admin is logged in, and with which token. */
sealed interface AdminSession {
    data object LoggedOut : AdminSession

    /**
     * The token is kept together with its expiry string, which the session itself does not parse.
     */
    data class LoggedIn(
        val email: String,
        val token: String,
        val expiresAt: String,
    ) : AdminSession
}
