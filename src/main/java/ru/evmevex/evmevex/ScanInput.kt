package ru.evmevex.evmevex

import android.nfc.Tag

/**
 * Uniform input shape for scan processing: either a live NFC tag or
 * previously captured tag data.
 */
sealed interface ScanInput {
    /** Live NFC tag read from hardware. */
    data class Live(val tag: Tag) : ScanInput

    /** Pre-captured tag data; every field already in hand, no hardware I/O. */
    data class Captured(val code: ByteArray?, val uid: String) : ScanInput
}
