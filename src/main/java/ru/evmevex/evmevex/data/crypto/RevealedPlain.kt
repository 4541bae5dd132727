/*
 * Holds a cost with an optional description and can be serialized and deserialized.
 */
package ru.evmevex.evmevex.data.crypto

import kotlinx.serialization.Serializable

/**
 * Because description defaults to null, decoding accepts input without it, while cost must be
 * present.
 */
@Serializable
data class RevealedPlain(val cost: Int, val description: String? = null)
