package ru.evmevex.evmevex

import androidx.compose.foundation.pager.PagerState

/**
 * Scrolls the pager to page 2 with animation.
 */
internal suspend fun animateToPageTwo(pagerState: PagerState) {
    // Page index is zero-based, so this is the third page; suspends until the animation ends or is
    // cancelled.
    pagerState.animateScrollToPage(2)
}
