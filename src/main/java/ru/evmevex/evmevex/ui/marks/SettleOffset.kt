package ru.evmevex.evmevex.ui.marks

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlin.math.abs

/**
 * Settles the lightbox [offsetY]: dismisses when the offset exceeds [dismissThresholdPx],
 * otherwise animates it back to 0.
 */
suspend fun settleOffset(
    offsetY: Animatable<Float, AnimationVector1D>,
    dismissThresholdPx: Float,
    onDismiss: () -> Unit,
) {
    // Uses the absolute value so a drag up or down past the threshold both dismiss; an offset
    // exactly equal to the threshold springs back.
    if (abs(offsetY.value) > dismissThresholdPx) onDismiss()
    else offsetY.animateTo(0f)
}
