/*
 * Adapts a per-result key function into a key lookup by list index.
 */
package ru.evmevex.evmevex.ui.admin

internal class JudgeScanItemKey(
    private val key: (JudgeScanResult) -> Any,
    private val items: List<JudgeScanResult>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
