package ru.evmevex.evmevex.ui.marks

/**
 * Returns true once the total item count is positive.
 */
suspend fun hasAnyItems(
    totalItemsCount: Int,
): Boolean =
    totalItemsCount > 0
