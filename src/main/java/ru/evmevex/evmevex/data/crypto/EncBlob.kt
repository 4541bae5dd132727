/*
 * Holds two immutable string values, iv and ct, compared and hashed together as a value.
 */
package ru.evmevex.evmevex.data.crypto

data class EncBlob(val iv: String, val ct: String)
