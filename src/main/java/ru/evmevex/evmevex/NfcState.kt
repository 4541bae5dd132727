/*
 * Three NFC states: no hardware, hardware switched off, or available.
 */
package ru.evmevex.evmevex

enum class NfcState { NoHardware, Disabled, Available }
