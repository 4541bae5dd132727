/*
 * Immutable record pairing an integer id and cost with a description that may be null.
 */
package ru.evmevex.evmevex.data.crypto

data class RevealedCheckpoint(val id: Int, val cost: Int, val description: String?)
