/*
 * Maps a list index to the content type of the item at that index; an index outside the list
 * throws.
 */
package ru.evmevex.evmevex.ui.photo

internal class ThumbnailStripContentType(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
