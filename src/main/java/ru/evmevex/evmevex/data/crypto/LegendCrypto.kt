package ru.evmevex.evmevex.data.crypto

import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The legend's encryption. A chip code is the secret: its "bid" (a hash) names the tag in the
 * legend, and a key derived from it opens the tag's blob, which lists the checkpoints the tag
 * reveals with each one's key; that key opens the checkpoint's blob into [RevealedPlain] JSON.
 * Blobs are AES-256-GCM, iv and ciphertext in base64.
 */
object LegendCrypto {
    private val json = Json { ignoreUnknownKeys = true }

    @Serializable
    private data class TagKey(val id: Int, val key: String)

    @Serializable
    private data class TagPlain(val checkpoints: List<TagKey>)

    /**
     * The "bid:" and "key:" prefixes make the published bid and the decryption key two different
     * hashes of the same code. The result is 64 lower-case hex characters.
     */
    fun bid(code: ByteArray): String = hex(sha256("bid:".toByteArray() + code))

    /** Checkpoint ids with their keys from a tag's blob, or null when it does not open. */
    fun openTag(code: ByteArray, blob: EncBlob): List<Pair<Int, ByteArray>>? {
        /**
         * SHA-256 yields 32 bytes, so tag blobs are opened with AES-256.
         */
        val plain = open(sha256("key:".toByteArray() + code), blob) ?: return null
        return try {
            // Bad base64 in a key or JSON that does not match throws IllegalArgumentException
            // (SerializationException is one), giving null.
            json.decodeFromString(TagPlain.serializer(), plain).checkpoints.map { it.id to Base64.getDecoder().decode(it.key) }
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    fun openCheckpoint(id: Int, key: ByteArray, blob: EncBlob): RevealedCheckpoint? {
        val plain = open(key, blob) ?: return null
        return try {
            json.decodeFromString(RevealedPlain.serializer(), plain).let { RevealedCheckpoint(id, it.cost, it.description) }
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    private fun open(key: ByteArray, blob: EncBlob): String? = try {
        val d = Base64.getDecoder()
        val c = Cipher.getInstance("AES/GCM/NoPadding")
        // GCM with a 128-bit tag: a wrong key or altered ct makes doFinal throw a
        // GeneralSecurityException. A key not 16, 24 or 32 bytes long fails at init.
        c.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, d.decode(blob.iv)))
        c.doFinal(d.decode(blob.ct)).decodeToString()
    } catch (e: GeneralSecurityException) {
        null
    } catch (e: IllegalArgumentException) {
        null
    }

    private fun sha256(b: ByteArray) = MessageDigest.getInstance("SHA-256").digest(b)
    /** Lower-case hex of [b]. */
    fun hex(b: ByteArray) = b.joinToString("") { "%02x".format(it) }
}
