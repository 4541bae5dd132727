package ru.evmevex.evmevex.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import ru.evmevex.evmevex.data.api.PostResult
import ru.evmevex.evmevex.data.api.dto.MarkDto
import ru.evmevex.evmevex.data.api.dto.MarkUploadResponse
import ru.evmevex.evmevex.data.db.UploadCounts

/** Outcome of one fetch of a server resource. */
sealed interface RefreshResult {
    /**
     * Fetched and stored; the ETag was saved.
     */
    data object Updated : RefreshResult
    data object NotModified : RefreshResult
    /**
     * Nothing was fetched because no client exists for the source.
     */
    data object Skipped : RefreshResult
    data object Offline : RefreshResult
    data object Forbidden : RefreshResult
    /**
     * The code is 0 when the failure carried no HTTP status.
     */
    data class HttpError(val code: Int) : RefreshResult
}

/** Where data is fetched from: the cloud server or the race-site local server. */
enum class SyncSource { Cloud, Local }

/** A photo frame of a mark, with its upload flags per target. */
@Entity(tableName = "photo_frames")
data class PendingFrame(
    @PrimaryKey val path: String,
    val markId: String,
    val raceId: Int,
    val uploadedLocal: Boolean = false,
    val uploadedCloud: Boolean = false,
)

/**
 * The arguments are positional: total, local-uploaded, cloud-uploaded. For example, 3 frames with
 * 1 uploaded locally and 2 to the cloud give (3, 1, 2).
 */
fun foldPhotoFrameCounts(frames: List<PendingFrame>): UploadCounts =
    UploadCounts(frames.size, frames.count { it.uploadedLocal }, frames.count { it.uploadedCloud })

/** Upper-case hex of a tag UID. */
fun normalizeNfcUid(id: ByteArray): String = id.joinToString("") { "%02X".format(it) }

fun adminErrorMessage(outcome: LoginOutcome): String = when (outcome) {
    // Success maps to an empty message, so an empty string means nothing to show.
    LoginOutcome.Success -> ""
    LoginOutcome.InvalidCredentials -> "Неверный e-mail или пароль"
    LoginOutcome.RateLimited -> "Слишком много попыток, попробуйте позже"
    LoginOutcome.Offline -> "Нет соединения с сервером"
    LoginOutcome.Error -> "Ошибка сервера"
}

interface MarkUploader {
    /**
     * One batch per race and team; sourceInstallId identifies the sending install.
     */
    suspend fun upload(raceId: Int, teamId: Int, sourceInstallId: String, marks: List<MarkDto>): PostResult<MarkUploadResponse>
}

interface PhotoFrameUploader {
    /**
     * The repository always passes "image/jpeg" and a name of the form markId_fileName.
     */
    suspend fun upload(raceId: Int, fileName: String, contentType: String, bytes: ByteArray): PostResult<Unit>
}
