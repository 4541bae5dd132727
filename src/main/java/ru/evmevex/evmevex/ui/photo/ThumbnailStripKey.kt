/*
 * Maps a list index to the key computed for the item at that index.
 */
package ru.evmevex.evmevex.ui.photo

internal class ThumbnailStripKey(
    private val key: (item: Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
