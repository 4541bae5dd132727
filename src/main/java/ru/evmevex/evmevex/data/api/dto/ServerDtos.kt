/*
 * Wire shapes of the race server's JSON, encoded and decoded by kotlinx.serialization through
 * ApiClient's Json. @SerialName maps snake_case keys to Kotlin names. Since that Json ignores
 * unknown keys and treats an absent nullable key as null, only non-null properties without a
 * default must be present in a response. Request types such as LoginRequest, TagBindRequest and
 * JudgeScanUploadRequest are encoded; the rest arrive in responses or travel inside upload bodies.
 */
package ru.evmevex.evmevex.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RaceDto(
    val id: Int,
    val name: String,
    val date: String,
    val active: Boolean,
    @SerialName("registration_open") val registrationOpen: Boolean,
)

@Serializable
data class TeamDto(
    val id: Int,
    val teamname: String,
    @SerialName("start_number") val startNumber: String,
    val members: List<MemberDto>,
)

/**
 * An encrypted checkpoint's enc blob holds its cost and description. LegendCrypto.openCheckpoint
 * returns them and AppDao.reveal writes them over the stored values; until then cost falls back to
 * 0 if the key is absent.
 */
@Serializable
data class CheckpointDto(
    val id: Int,
    val number: Int,
    val cost: Int = 0,
    val type: String,
    val description: String? = null,
    val enc: EncDto? = null,
    val color: String? = null,
)

/**
 * bid is the hex SHA-256 that LegendCrypto.bid computes from a chip code, so a scanned code is
 * found by hashing it, never by comparing it directly. iv and ct form the tag's encrypted blob.
 */
@Serializable
data class TagDto(
    val bid: String,
    @SerialName("checkpoint_id") val checkpointId: Int,
    @SerialName("check_method") val checkMethod: String,
    val iv: String? = null,
    val ct: String? = null,
)

@Serializable
data class LegendResponse(
    val checkpoints: List<CheckpointDto>,
    val tags: List<TagDto>,
    @SerialName("total_cost") val totalCost: Int,
    @SerialName("scoring_count") val scoringCount: Int,
)

/** The local server's answer: whether, and until when (epoch ms), it serves the race. */
@Serializable
data class LocalModeResponse(val serves: Boolean, val until: Long = 0, val stale: Boolean = false)

@Serializable
data class LoginRequest(val email: String, val password: String)

@Serializable
data class LoginResponse(val token: String, @SerialName("expires_at") val expiresAt: String)

@Serializable
data class TagBindRequest(@SerialName("checkpoint_id") val checkpointId: Int, val uid: String)

@Serializable
data class TagBindResponse(val code: String, val number: Int)

@Serializable
data class PresentMemberDto(
    @SerialName("nfc_uid") val nfcUid: String?,
    val code: String?,
    val number: Int,
    @SerialName("number_in_team") val numberInTeam: Int,
)

/**
 * lat and lon are required here, while MarkEntity stores them as nullable, so a mark with no
 * coordinates has to send location as null.
 */
@Serializable
data class TakeLocationDto(
    val lat: Double,
    val lon: Double,
    @SerialName("accuracy_m") val accuracyM: Float?,
    @SerialName("altitude_m") val altitudeM: Double?,
    @SerialName("vertical_accuracy_m") val verticalAccuracyM: Float?,
    @SerialName("gps_time_ms") val gpsTimeMs: Long?,
    @SerialName("elapsed_realtime_at") val elapsedRealtimeAt: Long?,
)

/**
 * The scan time goes out three ways: taken_at, the nullable trusted_taken_at, and
 * elapsed_realtime_at together with the nullable boot_count.
 */
@Serializable
data class MarkDto(
    val id: String,
    @SerialName("checkpoint_id") val checkpointId: Int,
    val method: String,
    @SerialName("cp_code") val cpCode: String?,
    @SerialName("cp_uid") val cpUid: String?,
    val present: List<PresentMemberDto>,
    @SerialName("expected_count") val expectedCount: Int,
    val complete: Boolean,
    @SerialName("trusted_taken_at") val trustedTakenAt: Long?,
    @SerialName("taken_at") val takenAt: Long,
    @SerialName("elapsed_realtime_at") val elapsedRealtimeAt: Long,
    @SerialName("boot_count") val bootCount: Int?,
    val location: TakeLocationDto?,
)

/**
 * Matches TrackPointEntity's columns one for one, minus the upload flags and the team and race
 * ids, which travel in TrackUploadRequest. Unlike the location in MarkDto, accuracy and
 * gps_time_ms are required.
 */
@Serializable
data class TrackPointDto(
    val id: String,
    @SerialName("segment_id") val segmentId: String,
    val lat: Double,
    val lon: Double,
    val accuracy: Float,
    val altitude: Double?,
    @SerialName("vertical_accuracy") val verticalAccuracy: Float?,
    @SerialName("gps_time_ms") val gpsTimeMs: Long,
    @SerialName("wall_ms") val wallMs: Long,
    @SerialName("trusted_ms") val trustedMs: Long?,
    @SerialName("boot_count") val bootCount: Int?,
    @SerialName("elapsed_realtime_at") val elapsedRealtimeAt: Long,
)

/**
 * nfc_uid is required here, while PresentMemberDto allows it to be null.
 */
@Serializable
data class JudgeScanDto(
    val id: String,
    @SerialName("event_type") val eventType: String,
    @SerialName("participant_number") val participantNumber: Int,
    @SerialName("nfc_uid") val nfcUid: String,
    @SerialName("taken_at") val takenAt: Long,
    @SerialName("trusted_taken_at") val trustedTakenAt: Long?,
    @SerialName("elapsed_realtime_at") val elapsedRealtimeAt: Long,
    @SerialName("boot_count") val bootCount: Int?,
)

@Serializable
data class JudgeScanUploadRequest(
    @SerialName("source_install_id") val sourceInstallId: String,
    val scans: List<JudgeScanDto>,
)

@Serializable
data class JudgeScanUploadResponse(val accepted: List<String>)
