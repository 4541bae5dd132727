package ru.evmevex.evmevex.ui.marks

/** File path of a photo and the [Mark] it belongs to. */
data class LightboxPhoto(val path: String, val mark: Mark)
