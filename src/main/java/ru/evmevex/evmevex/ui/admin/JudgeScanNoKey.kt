/*
 * A function that ignores its argument and always returns null.
 */
package ru.evmevex.evmevex.ui.admin

internal val JudgeScanNoKey: (Any) -> Nothing? = { null }
