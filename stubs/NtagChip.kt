/*
 * Stand-in for the NFC chips: a Robolectric shadow of android.nfc.tech.NfcA answering READ,
 * WRITE and GET_VERSION from an emulated NTAG213 memory per tag UID, and [NtagChips.tag] to make
 * a Tag for it (blank, or holding a checkpoint code as readChipCode reads it).
 */
package ru.evmevex.evmevex.stubs

import android.nfc.Tag
import android.nfc.tech.NfcA
import android.nfc.tech.TagTechnology
import android.os.Bundle
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowBasicTagTechnology

/** An NTAG213: 45 pages of 4 bytes, user memory from page 4. */
class Ntag213(val uid: ByteArray) {
    val memory = ByteArray(45 * 4)
    /** Set to make every command fail as if the chip left the field. */
    @Volatile var gone = false

    fun transceive(cmd: ByteArray): ByteArray {
        if (gone) throw IOException("Tag was lost.")
        return when (cmd[0].toInt() and 0xFF) {
            0x30 -> ByteArray(16) { memory[((cmd[1].toInt() and 0xFF) * 4 + it) % memory.size] }
            0xA2 -> {
                val page = cmd[1].toInt() and 0xFF
                // A real NTAG213 accepts writes to pages 2 and 3 (lock bytes, capability
                // container). This stub refuses every page below 4.
                if (page < 4 || page >= 45 || cmd.size < 6) throw IOException("NAK")
                System.arraycopy(cmd, 2, memory, page * 4, 4)
                byteArrayOf(0x0A)
            }
            0x60 -> byteArrayOf(0x00, 0x04, 0x04, 0x02, 0x01, 0x00, 0x0F, 0x03)
            else -> throw IOException("NAK")
        }
    }
}

object NtagChips {
    val chips = ConcurrentHashMap<String, Ntag213>()

    /** A tag with [uidHex]; with [codeHex] its memory holds that checkpoint code. */
    fun tag(uidHex: String, codeHex: String? = null): Tag {
        val uid = RaceServerStub.hex(uidHex)
        val chip = chips.getOrPut(uidHex.uppercase()) { Ntag213(uid) }
        if (codeHex != null) {
            byteArrayOf(0x4B, 0x32, 0x34, 0x01).copyInto(chip.memory, 16)
            RaceServerStub.hex(codeHex).copyInto(chip.memory, 20)
        }
        val extras = Bundle().apply {
            putShort(NfcA.EXTRA_SAK, 0)
            putByteArray(NfcA.EXTRA_ATQA, byteArrayOf(0x44, 0x00))
        }
        return Tag.createMockTag(uid, intArrayOf(TagTechnology.NFC_A), arrayOf(extras), 0L)
    }
}

@Implements(NfcA::class)
class ShadowNtagNfcA : ShadowBasicTagTechnology() {
    @RealObject lateinit var real: NfcA

    @Implementation
    fun transceive(data: ByteArray): ByteArray {
        val uid = real.tag.id.joinToString("") { "%02X".format(it) }
        return (NtagChips.chips[uid] ?: throw IOException("Tag was lost.")).transceive(data)
    }
}
