/*
 * Adds one drag delta to a vertical offset at once, with no animation.
 */
package ru.evmevex.evmevex.ui.marks

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/**
 * Snaps the [offsetY] [Animatable] by [dragAmount].
 */
suspend fun dragOffset(
    offsetY: Animatable<Float, AnimationVector1D>,
    dragAmount: Float,
) {
    // Each call adds onto the current value.
    offsetY.snapTo(offsetY.value + dragAmount)
}
