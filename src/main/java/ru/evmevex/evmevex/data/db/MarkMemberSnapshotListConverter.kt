/*
 * Room type converter that stores a list of member snapshots as one JSON string column and reads
 * it back, with null mapping to null both ways.
 */
package ru.evmevex.evmevex.data.db

import android.util.Log
import androidx.room.TypeConverter
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class MarkMemberSnapshotListConverter {
    /**
     * Skipping unknown keys lets rows with extra fields still decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    @TypeConverter
    fun fromJson(value: String?): List<MarkMemberSnapshot>? {
        if (value == null) return null
        return try {
            json.decodeFromString(value)
        } catch (e: SerializationException) {
            Log.e("MarkSnapshotConverter", "Failed to decode snapshot list JSON", e)
            null
        } catch (e: IllegalArgumentException) {
            Log.e("MarkSnapshotConverter", "Failed to decode snapshot list JSON", e)
            null
        }
    }

    @TypeConverter
    fun toJson(values: List<MarkMemberSnapshot>?): String? {
        return values?.let { json.encodeToString(it) }
    }
}
