package ru.evmevex.evmevex

import androidx.compose.runtime.DisposableEffectResult
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

// On leave: marks the effect as disposed, unregisters the chip-info tag
// callback and cancels the in-flight job, if any.
internal class PendingJobDisposable(
    private val disposed: Ref.BooleanRef,
    private val host: MainActivity?,
    private val pendingJob: Ref.ObjectRef<Job?>,
) : DisposableEffectResult {
    override fun dispose() {
        // Set first so any callback still running can see that the effect is gone.
        disposed.element = true
        // A null host means no callback was registered, so nothing is cleared.
        host?.onTagForChipInfo = null
        // The job may already be done — cancel() is a no-op then.
        pendingJob.element?.cancel()
    }
}
