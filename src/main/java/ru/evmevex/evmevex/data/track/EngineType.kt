package ru.evmevex.evmevex.data.track

/** Which location source to use. */
enum class EngineType { Fused, Legacy }
