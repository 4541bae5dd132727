/*
 * Stand-in for the race server (cloud and race-site local server): a small JDK HttpServer on
 * 127.0.0.1 serving the calls of the app's ApiClient from stubs/race-data.json. It computes its
 * answers: ETags and 304, the legend encrypted from the plain checkpoints and chip codes (the
 * scheme LegendCrypto opens), a Date header (set by the JDK server), uploads kept and their ids accepted, admin login with
 * tokens (401 without one, 429 after repeated bad logins), tag bind giving the chip code.
 */
package ru.evmevex.evmevex.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class RaceServerStub(val port: Int, private val local: Boolean = false) {
    private val data = Json.parseToJsonElement(
        RaceServerStub::class.java.getResourceAsStream("/race-data.json")!!.readBytes().decodeToString(),
    ).jsonObject
    private val random = SecureRandom()
    private val tokens = ConcurrentHashMap.newKeySet<String>()
    private var badLogins = 0
    private val legends = ConcurrentHashMap<Int, String>()
    private lateinit var server: HttpServer

    /** What arrived: marks, track points, judge scans (JSON objects) and photo files by name. */
    val marks = CopyOnWriteArrayList<JsonObject>()
    val points = CopyOnWriteArrayList<JsonObject>()
    val judgeScans = CopyOnWriteArrayList<JsonObject>()
    val photos = ConcurrentHashMap<String, ByteArray>()
    val requests = CopyOnWriteArrayList<String>()

    /** A forced HTTP status for every call (null: serve normally). */
    @Volatile var failWith: Int? = null

    /** Runs when uploaded items have arrived, before the answer (a test's hook). */
    @Volatile var beforeAnswer: (() -> Unit)? = null

    fun start(): RaceServerStub {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/api/") { ex ->
            try { handle(ex) } catch (e: Exception) { reply(ex, 500, "{\"error\":\"${e.javaClass.simpleName}\"}") }
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    /** Ends every admin session, as a server-side expiry would. */
    fun expireTokens() = tokens.clear()

    fun checkpoint(id: Int): JsonObject =
        data["checkpoints"]!!.jsonObject.values.flatMap { it.jsonArray }.map { it.jsonObject }.first { it.int("id") == id }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.removePrefix("/api/")
        val body = ex.requestBody.readBytes()
        requests += "${ex.requestMethod} $path"
        failWith?.let { return reply(ex, it, "{}") }
        val parts = path.split("/")
        val raceId = if (parts[0] == "race") parts[1].toInt() else 0
        when {
            path == "races" -> get(ex, data["races"]!!.toString())
            path == "auth/login" -> login(ex, Json.parseToJsonElement(body.decodeToString()).jsonObject)
            path == "auth/logout" -> { tokens.remove(bearer(ex)); reply(ex, 200, "{}") }
            parts.size == 3 && parts[2] == "teams" -> get(ex, (data["teams"]!!.jsonObject["$raceId"] ?: JsonArray(emptyList())).toString())
            parts.size == 3 && parts[2] == "legend" -> get(ex, legends.getOrPut(raceId) { legend(raceId) })
            parts.size == 3 && parts[2] == "member_tags" ->
                get(ex, buildJsonObject { put("member_tags", data["member_tags"]!!.jsonObject["$raceId"] ?: JsonArray(emptyList())) }.toString())
            parts.size == 3 && parts[2] == "local" && local -> {
                val l = data["local"]!!.jsonObject
                val serves = l.int("race") == raceId
                reply(ex, 200, buildJsonObject {
                    put("serves", serves)
                    put("until", if (serves) now() + l.int("minutes") * 60_000L else 0L)
                }.toString())
            }
            parts.size == 4 && parts[2] == "tags" && parts[3] == "bind" -> {
                if (bearer(ex) !in tokens) return reply(ex, 401, "{}")
                val cp = checkpoint(Json.parseToJsonElement(body.decodeToString()).jsonObject.int("checkpoint_id"))
                reply(ex, 200, buildJsonObject { put("code", cp.str("code")); put("number", cp.int("number")) }.toString())
            }
            parts.size == 3 && parts[2] == "marks" -> accept(ex, body, "marks", marks)
            parts.size == 3 && parts[2] == "track" -> accept(ex, body, "points", points)
            parts.size == 3 && parts[2] == "judge_scans" -> accept(ex, body, "scans", judgeScans)
            parts.size == 4 && parts[2] == "photos" -> { photos[parts[3]] = body; reply(ex, 200, "{}") }
            else -> reply(ex, 404, "{}")
        }
    }

    private fun login(ex: HttpExchange, req: JsonObject) {
        val admin = data["admin"]!!.jsonObject
        synchronized(this) {
            if (badLogins >= MAX_BAD_LOGINS) return reply(ex, 429, "{}")
            if (req.str("email") != admin.str("email") || req.str("password") != admin.str("password")) {
                badLogins++
                return reply(ex, 401, "{}")
            }
            badLogins = 0
        }
        val token = UUID.randomUUID().toString()
        tokens += token
        reply(ex, 200, buildJsonObject { put("token", token); put("expires_at", "2099-01-01T00:00:00Z") }.toString())
    }

    private fun accept(ex: HttpExchange, body: ByteArray, key: String, into: MutableList<JsonObject>) {
        val items = Json.parseToJsonElement(body.decodeToString()).jsonObject[key]!!.jsonArray.map { it.jsonObject }
        into += items
        beforeAnswer?.invoke()
        reply(ex, 200, buildJsonObject { put("accepted", buildJsonArray { items.forEach { add(it["id"]!!) } }) }.toString())
    }

    /** The legend: plain checkpoints as they are, encrypted ones sealed with a fresh key each. */
    private fun legend(raceId: Int): String {
        val cps = data["checkpoints"]!!.jsonObject["$raceId"]?.jsonArray?.map { it.jsonObject } ?: emptyList()
        val keys = cps.associate { it.int("id") to ByteArray(32).also(random::nextBytes) }
        val encrypted = cps.filter { it.bool("encrypted") }.map { it.int("id") }.toSet()
        val b64 = Base64.getEncoder()
        return buildJsonObject {
            put("checkpoints", buildJsonArray {
                for (cp in cps) add(buildJsonObject {
                    listOf("id", "number").forEach { put(it, cp.int(it)) }
                    put("type", cp.str("type")); put("color", cp.str("color"))
                    if (cp.int("id") in encrypted) {
                        put("enc", seal(keys[cp.int("id")]!!, buildJsonObject {
                            put("cost", cp.int("cost")); put("description", cp.str("description"))
                        }.toString()))
                    } else {
                        put("cost", cp.int("cost")); put("description", cp.str("description"))
                    }
                })
            })
            put("tags", buildJsonArray {
                for (cp in cps) add(buildJsonObject {
                    val code = hex(cp.str("code"))
                    put("bid", sha256("bid:".toByteArray() + code).joinToString("") { "%02x".format(it) })
                    put("checkpoint_id", cp.int("id"))
                    put("check_method", cp.str("check_method"))
                    val reveals = cp["reveals"]?.jsonArray?.map { it.jsonPrimitive.int } ?: listOf(cp.int("id"))
                    val opened = reveals.filter { it in encrypted }
                    if (opened.isNotEmpty()) {
                        val plain = buildJsonObject {
                            put("checkpoints", buildJsonArray {
                                opened.forEach { id -> add(buildJsonObject { put("id", id); put("key", b64.encodeToString(keys[id])) }) }
                            })
                        }
                        val blob = seal(sha256("key:".toByteArray() + code), plain.toString())
                        put("iv", blob["iv"]!!); put("ct", blob["ct"]!!)
                    }
                })
            })
            put("total_cost", cps.sumOf { it.int("cost") })
            put("scoring_count", cps.count { it.int("cost") > 0 })
        }.toString()
    }

    private fun seal(key: ByteArray, plain: String): JsonObject {
        val iv = ByteArray(12).also(random::nextBytes)
        val c = Cipher.getInstance("AES/GCM/NoPadding")
        c.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv))
        val b64 = Base64.getEncoder()
        return buildJsonObject { put("iv", b64.encodeToString(iv)); put("ct", b64.encodeToString(c.doFinal(plain.toByteArray()))) }
    }

    private fun get(ex: HttpExchange, body: String) {
        val etag = "\"" + sha256(body.toByteArray()).take(8).joinToString("") { "%02x".format(it) } + "\""
        ex.responseHeaders["ETag"] = listOf(etag)
        if (ex.requestHeaders.getFirst("If-None-Match") == etag) reply(ex, 304, null) else reply(ex, 200, body)
    }

    private fun reply(ex: HttpExchange, code: Int, body: String?) {
        ex.responseHeaders["Content-Type"] = listOf("application/json")
        val bytes = body?.toByteArray()
        ex.sendResponseHeaders(code, if (bytes == null) -1 else bytes.size.toLong())
        bytes?.let { ex.responseBody.write(it) }
        ex.close()
    }

    private fun now() = System.currentTimeMillis()
    private fun bearer(ex: HttpExchange) = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
    private fun sha256(b: ByteArray) = MessageDigest.getInstance("SHA-256").digest(b)
    private fun JsonObject.int(k: String) = this[k]!!.jsonPrimitive.int
    private fun JsonObject.str(k: String) = this[k]!!.jsonPrimitive.content
    private fun JsonObject.bool(k: String) = this[k]?.jsonPrimitive?.booleanOrNull == true

    companion object {
        const val CLOUD_PORT = 18724
        const val LOCAL_PORT = 18725
        const val MAX_BAD_LOGINS = 5

        fun hex(s: String) = ByteArray(s.length / 2) { s.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }
}
