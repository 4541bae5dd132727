package ru.evmevex.evmevex

import ru.evmevex.evmevex.data.nfc.readChipCode

/** NFC read side-effect: read-only; returns the raw chip code bytes of a live tag. */
internal class ReadChipCodeAction(
    private val input: ScanInput
) {
    /**
     * Only valid for live input; any other ScanInput throws ClassCastException here.
     */
    suspend operator fun invoke(): ByteArray? {
        return readChipCode(
            (input as ScanInput.Live).tag
        )
    }
}
