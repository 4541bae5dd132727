package ru.evmevex.evmevex.data.track

/** Normalized upload outcome. */
enum class UploadResultKind { Ok, Offline, Error }
