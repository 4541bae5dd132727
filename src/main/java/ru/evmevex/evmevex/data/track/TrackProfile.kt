package ru.evmevex.evmevex.data.track

/**
 * Вариация записи трека: точность и частота приёма GPS.
 */
enum class TrackProfile(
    val highAccuracy: Boolean,
    val intervalMs: Long, // интервал обновлений провайдера (= точки маршрута)
    val maxDelayMs: Long, // полоса батчинга доставки фиксов
) {
    // Точно: ~15 с; пакеты не позже 60 с.
    Precise(true, 15_000L, 60_000L),
    // Экономия: ~3 мин; пакеты не позже 3 мин.
    Economy(true, 180_000L, 180_000L),
}
