package ru.evmevex.evmevex.ui.photo

/**
 * Gives every item a null key.
 */
internal object ThumbnailStripNullKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
