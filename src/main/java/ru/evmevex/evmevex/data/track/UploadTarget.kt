package ru.evmevex.evmevex.data.track

/** One upload destination. */
enum class UploadTarget { Local, Cloud }
