/*
 * Maps a row index to a list key by passing index and item to key.
 */
package ru.evmevex.evmevex.ui.admin

internal class ChipListKey(
    private val items: List<ChipCheckResult>,
    private val key: (Int, ChipCheckResult) -> Any,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
