/*
 * Adapts a per-result content-type function into a lookup by list index.
 */
package ru.evmevex.evmevex.ui.admin

internal class JudgeScanItemContentType(
    private val contentType: (JudgeScanResult) -> Any?,
    private val items: List<JudgeScanResult>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
