/*
 * Sends JSON over HttpURLConnection to one race server. The public methods turn into path strings
 * and go through get or post, which both reach call. call runs the request on the IO dispatcher,
 * passes the response Date to the clock and maps the status code. GETs return FetchResult so
 * callers can keep ETags and act on 304, while posts are flattened into PostResult. Paths are
 * appended to baseUrl without a separator, so baseUrl must end with a slash. Only logout and
 * bindTag attach the bearer token.
 */
package ru.evmevex.evmevex.data.api

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import ru.evmevex.evmevex.data.MarkUploader
import ru.evmevex.evmevex.data.PhotoFrameUploader
import ru.evmevex.evmevex.data.JudgeScanUploader
import ru.evmevex.evmevex.data.api.dto.*
import ru.evmevex.evmevex.data.time.TrustedClock
import ru.evmevex.evmevex.data.track.TrackUploader

/** Result of a server call. */
sealed interface PostResult<out T> {
    data class Success<T>(val data: T) : PostResult<T>
    data object Unauthorized : PostResult<Nothing>
    data object Forbidden : PostResult<Nothing>
    data object RateLimited : PostResult<Nothing>
    data object Offline : PostResult<Nothing>
    /**
     * code is null when there is no usable status, as when a 2xx body fails to decode.
     */
    data class Error(val code: Int?) : PostResult<Nothing>
}

/** Result of a conditional GET. */
sealed interface FetchResult<out T> {
    data class Fetched<T>(val data: T, val etag: String?) : FetchResult<T>
    data object NotModified : FetchResult<Nothing>
    /**
     * Wraps a PostResult so GETs and POSTs share one set of failure cases. Success cannot appear
     * here, because its data would have to be of type Nothing.
     */
    data class Failed(val result: PostResult<Nothing>) : FetchResult<Nothing>
}

/** JSON over HTTP to one race server; every answer's Date header feeds [clock]. */
class ApiClient(
    private val baseUrl: String,
    private val clock: TrustedClock,
    private val token: () -> String? = { null },
) : MarkUploader, PhotoFrameUploader, TrackUploader, JudgeScanUploader {
    // ignoreUnknownKeys lets the server add fields without breaking decoding. explicitNulls =
    // false leaves null properties out of encoded requests and lets an absent nullable key decode
    // as null.
    private val json = Json { ignoreUnknownKeys = true; explicitNulls = false }

    suspend fun races(etag: String?) = get("races", etag, ListSerializer(RaceDto.serializer()))
    suspend fun teams(raceId: Int, etag: String?) = get("race/$raceId/teams", etag, ListSerializer(TeamDto.serializer()))
    suspend fun legend(resource: String, etag: String?) = get(resource, etag, LegendResponse.serializer())
    suspend fun memberTags(raceId: Int, etag: String?) = get("race/$raceId/member_tags", etag, MemberTagsResponse.serializer())
    // No ETag is sent, so every call downloads the answer in full.
    suspend fun localMode(raceId: Int) = get("race/$raceId/local", null, LocalModeResponse.serializer())

    suspend fun login(email: String, password: String): PostResult<LoginResponse> =
        post("auth/login", json.encodeToString(LoginRequest(email, password)), LoginResponse.serializer())

    suspend fun logout(): PostResult<Unit> = post("auth/logout", "{}", Unit.serializer(), auth = true)

    suspend fun bindTag(raceId: Int, checkpointId: Int, uid: String): PostResult<TagBindResponse> =
        post("race/$raceId/tags/bind", json.encodeToString(TagBindRequest(checkpointId, uid)), TagBindResponse.serializer(), auth = true)

    // The four upload overrides differ only in their parameter lists, and none of them attaches
    // the token.
    override suspend fun upload(raceId: Int, teamId: Int, sourceInstallId: String, marks: List<MarkDto>) =
        post("race/$raceId/marks", json.encodeToString(MarkUploadRequest(teamId, sourceInstallId, marks)), MarkUploadResponse.serializer())

    // Photo bytes are sent raw with the caller's content type. The Unit serializer makes call
    // ignore the response body.
    override suspend fun upload(raceId: Int, fileName: String, contentType: String, bytes: ByteArray) =
        post("race/$raceId/photos/$fileName", bytes, contentType, Unit.serializer())

    override suspend fun upload(raceId: Int, teamId: Int, points: List<TrackPointDto>) =
        post("race/$raceId/track", json.encodeToString(TrackUploadRequest(teamId, points)), TrackUploadResponse.serializer())

    override suspend fun upload(raceId: Int, sourceInstallId: String, scans: List<JudgeScanDto>) =
        post("race/$raceId/judge_scans", json.encodeToString(JudgeScanUploadRequest(sourceInstallId, scans)), JudgeScanUploadResponse.serializer())

    private suspend fun <T> get(path: String, etag: String?, s: KSerializer<T>) =
        call(path, "GET", etag, null, null, false, s)

    private suspend fun <T> post(path: String, body: String, s: KSerializer<T>, auth: Boolean = false): PostResult<T> =
        post(path, body.toByteArray(), "application/json", s, auth)

    private suspend fun <T> post(path: String, body: ByteArray, type: String, s: KSerializer<T>, auth: Boolean = false): PostResult<T> =
        when (val r = call(path, "POST", null, body, type, auth, s)) {
            is FetchResult.Fetched -> PostResult.Success(r.data)
            is FetchResult.Failed -> r.result
            // A POST sends no If-None-Match, but a 304 answer is still mapped, to Error(304), to
            // keep the when exhaustive.
            FetchResult.NotModified -> PostResult.Error(304)
        }

    private suspend fun <T> call(
        path: String, method: String, etag: String?, body: ByteArray?, type: String?, auth: Boolean, s: KSerializer<T>,
    ): FetchResult<T> = withContext(Dispatchers.IO) {
        try {
            val c = URL(baseUrl + path).openConnection() as HttpURLConnection
            c.requestMethod = method
            // Allows 5 s to connect and 15 s per read. A timeout throws SocketTimeoutException,
            // which is an IOException and so ends up as Offline.
            c.connectTimeout = 5_000
            c.readTimeout = 15_000
            etag?.let { c.setRequestProperty("If-None-Match", it) }
            // With auth set but no token available, the header is left out and the request goes
            // anyway.
            if (auth) token()?.let { c.setRequestProperty("Authorization", "Bearer $it") }
            if (body != null) {
                c.doOutput = true
                c.setRequestProperty("Content-Type", type)
                // Writing the body opens the connection, so every header must be set before this
                // point.
                c.outputStream.use { it.write(body) }
            }
            // For a GET, reading responseCode is what sends the request; it then blocks until the
            // status line arrives.
            val code = c.responseCode
            // getHeaderFieldDate returns the default 0 when Date is missing or cannot be parsed,
            // so only a real server time reaches the clock. This happens for every status, errors
            // included.
            c.getHeaderFieldDate("Date", 0L).takeIf { it > 0 }?.let(clock::onServerTime)
            when {
                code == 304 -> FetchResult.NotModified
                code in 200..299 -> {
                    // The whole body is read into memory and decoded as UTF-8.
                    val text = c.inputStream.use { it.readBytes().decodeToString() }
                    @Suppress("UNCHECKED_CAST")
                    val data = if (s == Unit.serializer()) Unit as T else json.decodeFromString(s, text)
                    // The ETag is null when the header is absent; callers hand it back as etag on
                    // the next GET.
                    FetchResult.Fetched(data, c.getHeaderField("ETag"))
                }
                code == 401 -> FetchResult.Failed(PostResult.Unauthorized)
                code == 403 -> FetchResult.Failed(PostResult.Forbidden)
                code == 429 -> FetchResult.Failed(PostResult.RateLimited)
                else -> FetchResult.Failed(PostResult.Error(code))
            }
        } catch (e: IOException) {
            // Covers refused connections, failed name lookups, timeouts and errors while reading
            // the body.
            FetchResult.Failed(PostResult.Offline)
        } catch (e: IllegalArgumentException) {
            // kotlinx's SerializationException extends IllegalArgumentException. A 200 whose JSON
            // does not match the serializer therefore ends up as Error(null), not as Offline.
            FetchResult.Failed(PostResult.Error(null))
        }
    }
}
