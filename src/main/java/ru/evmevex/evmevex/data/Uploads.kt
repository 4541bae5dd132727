package ru.evmevex.evmevex.data

import kotlinx.coroutines.flow.MutableStateFlow
import ru.evmevex.evmevex.data.api.ApiClient
import ru.evmevex.evmevex.data.api.PostResult
import ru.evmevex.evmevex.data.track.TargetUploadOutcome
import ru.evmevex.evmevex.data.track.TrackUploader
import ru.evmevex.evmevex.data.track.UploadResultKind
import ru.evmevex.evmevex.data.track.UploadTarget

/**
 * The upload destinations: the cloud server and, when its URL is set, the local server; with
 * none set the local target gets the offline uploaders. Keeps each target's last outcome.
 */
class UploadTargets(private val cloud: ApiClient, private val local: ApiClient?, val sourceInstallId: String) {
    val outcomes = MutableStateFlow<Map<UploadTarget, TargetUploadOutcome>>(emptyMap())

    fun marks(t: UploadTarget): MarkUploader = api(t) ?: OfflineMarkUploader
    fun frames(t: UploadTarget): PhotoFrameUploader = api(t) ?: OfflinePhotoFrameUploader
    fun track(t: UploadTarget): TrackUploader? = api(t)
    fun judge(t: UploadTarget): JudgeScanUploader? = api(t)

    /**
     * Every target other than Cloud maps to local. So with no local client, track and judge get
     * null and marks and frames get the offline uploaders.
     */
    private fun api(t: UploadTarget) = if (t == UploadTarget.Cloud) cloud else local

    /**
     * Unauthorized, Forbidden and RateLimited are all recorded as Error, the same as Error itself.
     */
    fun record(t: UploadTarget, result: PostResult<*>) {
        val kind = when (result) {
            is PostResult.Success -> UploadResultKind.Ok
            PostResult.Offline -> UploadResultKind.Offline
            else -> UploadResultKind.Error
        }
        // Only the newest outcome per target is kept. Assigning a new map is what lets collectors
        // see the change.
        outcomes.value = outcomes.value + (t to TargetUploadOutcome(kind, System.currentTimeMillis()))
    }
}
