package ru.evmevex.evmevex.ui.marks

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationResult
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Fires the celebration animations for a new mark commit.
 * The alpha fade runs in a separate coroutine; returns the [AnimationResult] of the
 * scale animation.
 */
suspend fun CoroutineScope.animateCelebration(
    celebrationScale: Animatable<Float, AnimationVector1D>,
    celebrationAlpha: Animatable<Float, AnimationVector1D>,
): AnimationResult<Float, AnimationVector1D> {
    // The fade is launched rather than awaited so it runs alongside the spring; awaiting it would
    // delay the scale by 250 ms. It can outlive the return.
    launch { celebrationAlpha.animateTo(1f, tween(250)) }
    // A damping ratio of 0.5 is underdamped, so the scale overshoots 1 and bounces before
    // settling.
    return celebrationScale.animateTo(1f, spring(dampingRatio = 0.5f))
}
