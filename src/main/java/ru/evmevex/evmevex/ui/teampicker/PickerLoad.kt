package ru.evmevex.evmevex.ui.teampicker

/** Load state of the team picker's data. */
internal enum class PickerLoad { Loading, Loaded, Offline, HttpError, Forbidden }
