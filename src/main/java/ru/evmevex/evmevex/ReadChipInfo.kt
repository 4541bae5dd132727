package ru.evmevex.evmevex

import android.nfc.Tag

import androidx.compose.runtime.MutableState

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import ru.evmevex.evmevex.data.nfc.chipModelFromVersion
import ru.evmevex.evmevex.data.nfc.readChipVersion

/**
 * Reads the chip version off the IO dispatcher and, unless the caller was disposed
 * meanwhile, stores the chip model and disarms the chip-info read.
 */
internal suspend fun readChipInfo(
    disposed: Ref.BooleanRef,
    tag: Tag,
    chipInfoModel: MutableState<String>,
    chipInfoArmed: MutableState<Boolean>,
) {
    val version = withContext(Dispatchers.IO) { readChipVersion(tag) }
    // The read may outlive the caller; writing state after disposal is skipped, leaving the read
    // armed.
    if (!disposed.element) {
        // A null version, or an unrecognised one, falls back to the "unknown" label rather than
        // leaving the model empty.
        val model = version?.let(::chipModelFromVersion) ?: "неизвестно"
        chipInfoModel.value = model
        // Disarmed only after a completed read, so a disposed caller never clears it.
        chipInfoArmed.value = false
    }
}
