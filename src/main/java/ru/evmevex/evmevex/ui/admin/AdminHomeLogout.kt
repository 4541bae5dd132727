package ru.evmevex.evmevex.ui.admin

import ru.evmevex.evmevex.AppContainer

/**
 * Logs the admin out through the container's admin auth repository.
 */
internal suspend fun logoutAdmin(container: AppContainer) {
    // Suspends until the repository's logout returns, so callers should navigate away only after
    // this completes.
    container.adminAuthRepository.logout()
}
