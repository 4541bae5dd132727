package ru.evmevex.evmevex.ui.marks

/**
 * Summary shown on photo review: mark count, points and the list of tokens.
 */
data class PhotoReviewSummary(
    val count: Int,
    val points: Int,
    val tokens: List<String>,
)
