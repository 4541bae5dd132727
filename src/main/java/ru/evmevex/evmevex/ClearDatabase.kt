package ru.evmevex.evmevex

/**
 * Полный сброс данных.
 */
fun clearDatabase(container: AppContainer) { container.clearDatabase() }
