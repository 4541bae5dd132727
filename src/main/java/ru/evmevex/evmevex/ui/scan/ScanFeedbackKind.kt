package ru.evmevex.evmevex.ui.scan

/** Which feedback a scan event gets. */
enum class ScanFeedbackKind { Success, Failure, Neutral }
