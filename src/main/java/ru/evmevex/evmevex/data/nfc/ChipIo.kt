package ru.evmevex.evmevex.data.nfc

import android.nfc.Tag
import android.nfc.tech.NfcA
import java.io.IOException

/*
 * Checkpoint chips are NTAG / MIFARE Ultralight: 4-byte pages over NfcA. The user memory from
 * page 4 holds a 4-byte marker followed by the 16-byte chip code (pages 5..8).
 */
private const val CODE_PAGE = 4
/**
 * These four bytes go to page 4 ahead of the code. A chip whose page 4 differs from them reads as
 * holding no code.
 */
private val MARKER = byteArrayOf(0x4B, 0x32, 0x34, 0x01) // "K24" v1
private const val READ: Byte = 0x30
private const val WRITE: Byte = 0xA2.toByte()
private const val GET_VERSION: Byte = 0x60

enum class ChipWriteResult { Success, Failed }

/** The 16-byte code kept on the chip; null when it holds none or the read fails. */
fun readChipCode(tag: Tag): ByteArray? = withNfcA(tag) { nfc ->
    val first = nfc.transceive(byteArrayOf(READ, CODE_PAGE.toByte()))      // pages 4..7
    val second = nfc.transceive(byteArrayOf(READ, (CODE_PAGE + 4).toByte())) // pages 8..11
    // The code is 12 bytes of pages 5..7 from the first answer plus the 4 bytes of page 8 from the
    // second, 16 in all.
    if (first.size < 16 || second.size < 4 || !first.copyOfRange(0, 4).contentEquals(MARKER)) null
    else first.copyOfRange(4, 16) + second.copyOfRange(0, 4)
}

fun writeChipCode(tag: Tag, code: ByteArray): ChipWriteResult {
    require(code.size == 16) { "chip code must be 16 bytes" }
    val ok = withNfcA(tag) { nfc ->
        val data = MARKER + code
        // WRITE stores one 4-byte page. Five pages hold the 20 bytes of marker plus code, pages
        // 4..8.
        for (i in 0 until 5) {
            nfc.transceive(byteArrayOf(WRITE, (CODE_PAGE + i).toByte()) + data.copyOfRange(i * 4, i * 4 + 4))
        }
        true
    } == true
    // Success needs the written code to read back byte for byte. A write stopped midway reads back
    // differently or as null, which gives Failed.
    return if (ok && readChipCode(tag)?.contentEquals(code) == true) ChipWriteResult.Success else ChipWriteResult.Failed
}

/** 32 hex digits to the 16-byte code; IllegalArgumentException on bad hex. */
fun chipCodeFromHex(hex: String): ByteArray {
    require(hex.length == 32) { "chip code must be 32 hex digits" }
    // Each pair of digits makes one byte: "a3" gives 0xA3. Upper and lower case are both accepted.
    return ByteArray(16) { i ->
        val hi = Character.digit(hex[i * 2], 16)
        val lo = Character.digit(hex[i * 2 + 1], 16)
        require(hi >= 0 && lo >= 0) { "bad hex digit in chip code" }
        ((hi shl 4) or lo).toByte()
    }
}

/** GET_VERSION answer (8 bytes), or null. */
fun readChipVersion(tag: Tag): ByteArray? = withNfcA(tag) { nfc ->
    nfc.transceive(byteArrayOf(GET_VERSION)).takeIf { it.size >= 8 }
}

/** Model name from a GET_VERSION answer: vendor NXP, product type and storage size. */
fun chipModelFromVersion(version: ByteArray): String? {
    // Byte 1 is the vendor, byte 2 the product type and byte 6 the storage size. Any other
    // combination gives null.
    if (version.size < 8 || version[1] != 0x04.toByte()) return null
    return when (version[2].toInt()) {
        0x04 -> when (version[6].toInt()) {
            0x0F -> "NTAG213"
            0x11 -> "NTAG215"
            0x13 -> "NTAG216"
            else -> null
        }
        0x03 -> when (version[6].toInt()) {
            0x0B -> "MIFARE Ultralight EV1 (MF0UL11)"
            0x0E -> "MIFARE Ultralight EV1 (MF0UL21)"
            else -> null
        }
        else -> null
    }
}

/**
 * Each call opens and closes its own connection. A tag without NfcA, an I/O error or a
 * SecurityException all give null.
 */
private fun <T> withNfcA(tag: Tag, block: (NfcA) -> T?): T? {
    val nfc = NfcA.get(tag) ?: return null
    return try {
        nfc.connect()
        block(nfc)
    } catch (e: IOException) {
        null
    } catch (e: SecurityException) {
        null
    } finally {
        // A failure on close is dropped so it cannot replace the block's result.
        try { nfc.close() } catch (e: IOException) { }
    }
}
