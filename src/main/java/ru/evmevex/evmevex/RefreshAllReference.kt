package ru.evmevex.evmevex

import ru.evmevex.evmevex.data.RefreshResult
import ru.evmevex.evmevex.data.sync.SyncCoordinator

/**
 * Bound reference to [SyncCoordinator.refreshAll] of the given coordinator.
 */
internal fun refreshAllReference(
    coordinator: SyncCoordinator,
): suspend (Int) -> RefreshResult = coordinator::refreshAll
