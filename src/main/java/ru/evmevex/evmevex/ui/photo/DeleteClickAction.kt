/*
 * Click handler that passes its fixed photo path to the delete callback.
 */
package ru.evmevex.evmevex.ui.photo

internal class DeleteClickAction(
    private val onDelete: (String) -> Unit,
    private val rel: String,
) : (() -> Unit) {
    override fun invoke() {
        onDelete(rel)
    }
}
