package ru.evmevex.evmevex.ui.admin

/**
 * Each index is still checked against items, so an out-of-range index throws.
 */
internal class ChipListContentType(private val items: List<ChipCheckResult>) : (Int) -> Any? {
    // Every row shares the default (null) content type.
    override fun invoke(index: Int): Any? = items[index].let { null }
}
