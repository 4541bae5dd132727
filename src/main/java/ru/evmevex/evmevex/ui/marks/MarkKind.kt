/*
 * Lists the two values a Mark's kind field can hold.
 */
package ru.evmevex.evmevex.ui.marks

enum class MarkKind { NFC, PHOTO }
