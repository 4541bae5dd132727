/*
 * Adapts a key function of index and item into an index-only lambda by looking up items[index].
 */
package ru.evmevex.evmevex.ui.admin

internal class MemberChipKey(
    private val key: (Int, MemberChipCheckResult) -> Any?,
    private val items: List<MemberChipCheckResult>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
