package ru.evmevex.evmevex.ui.teampicker

/** Status of a race shown as a pill; [label] is the displayed text. */
internal enum class RaceStatusPill(val label: String) {
    /**
     * Each label is the exact text shown inside the pill.
     */
    Finished("Завершено"),
    Registration("Регистрация"),
    Upcoming("Скоро"),
}
