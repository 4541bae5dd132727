/*
 * Returns a null content type for every index, though items[index] throws when out of range.
 */
package ru.evmevex.evmevex.ui.admin

internal class MemberChipContentType(
    private val items: List<MemberChipCheckResult>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
