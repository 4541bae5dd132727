package ru.evmevex.evmevex.ui.marks

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/**
 * Animates the lightbox [offsetY] back to 0.
 */
suspend fun resetOffset(offsetY: Animatable<Float, AnimationVector1D>) {
    // Suspends until the spring finishes, or until another call on offsetY cancels it.
    offsetY.animateTo(0f)
}
