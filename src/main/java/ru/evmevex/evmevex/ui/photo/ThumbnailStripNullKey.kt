/*
 * Key or content-type function that returns null for every item.
 */
package ru.evmevex.evmevex.ui.photo

internal object ThumbnailStripNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
