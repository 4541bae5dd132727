/*
 * Keeps a local copy of a race's legend and opens its encrypted checkpoints. refreshLegend fetches
 * the legend for a sync source and replaces stored checkpoints, tags and totals. unlock finds a
 * tag by the chip code's bid, decrypts the checkpoints its keys cover and marks them revealed,
 * which the observe flows then emit.
 */
package ru.evmevex.evmevex.data

import kotlinx.coroutines.flow.Flow
import ru.evmevex.evmevex.data.api.ApiClient
import ru.evmevex.evmevex.data.api.dto.CheckpointDto
import ru.evmevex.evmevex.data.api.dto.TagDto
import ru.evmevex.evmevex.data.crypto.EncBlob
import ru.evmevex.evmevex.data.crypto.LegendCrypto
import ru.evmevex.evmevex.data.db.AppDatabase
import ru.evmevex.evmevex.data.db.CheckpointEntity
import ru.evmevex.evmevex.data.db.LegendMetaEntity
import ru.evmevex.evmevex.data.db.TagEntity

/**
 * A checkpoint is encrypted exactly when the DTO has an enc blob, and a missing color is stored as
 * empty.
 */
private fun CheckpointDto.toEntity(raceId: Int) = CheckpointEntity(
    id, raceId, number, cost, type, description,
    encrypted = enc != null,
    iv = enc?.iv,
    ct = enc?.ct,
    color = color.orEmpty(),
)

/**
 * For race 7 this gives race/7/legend.
 */
internal fun legendResource(raceId: Int) = "race/$raceId/legend"

private fun TagDto.toEntity(raceId: Int) = TagEntity(
    raceId = raceId, bid = bid, checkpointId = checkpointId,
    checkMethod = checkMethod, iv = iv, ct = ct,
)

/** The race's legend: checkpoints, chip tags and totals; encrypted checkpoints open by chip code. */
class LegendRepository(private val db: AppDatabase, private val api: (SyncSource) -> ApiClient?) {
    private val dao = db.dao()

    suspend fun refreshLegend(raceId: Int, source: SyncSource): RefreshResult {
        val resource = legendResource(raceId)
        return dao.refreshResource(resource, source, { api(source)?.legend(resource, it) }) { r ->
            // Checkpoints already revealed on this device stay revealed.
            val revealed = dao.checkpoints(raceId).filter { it.revealed }.associateBy { it.id }
            val cps = r.checkpoints.map { dto ->
                val e = dto.toEntity(raceId)
                // Without this, replaceLegend would overwrite the decrypted cost and description
                // with the server's values.
                revealed[e.id]?.let { e.copy(cost = it.cost, description = it.description, revealed = true) } ?: e
            }
            dao.replaceLegend(raceId, cps, r.tags.map { it.toEntity(raceId) })
            db.legendMetaDao().upsert(LegendMetaEntity(raceId, r.totalCost, r.scoringCount))
        }
    }

    fun observeCheckpoints(raceId: Int): Flow<List<CheckpointEntity>> = dao.observeCheckpoints(raceId)
    fun observeTags(raceId: Int): Flow<List<TagEntity>> = dao.observeTags(raceId)
    fun observeMeta(raceId: Int): Flow<LegendMetaEntity?> = db.legendMetaDao().observeForRace(raceId)

    /** Opens what the chip [code] reveals and stores it in the legend. */
    suspend fun unlock(raceId: Int, code: ByteArray): UnlockOutcome {
        val tag = dao.tagByBid(raceId, LegendCrypto.bid(code)) ?: return UnlockOutcome.Unknown
        // A tag without iv or ct only identifies its checkpoint.
        if (tag.iv == null || tag.ct == null) return UnlockOutcome.IdentityOnly(tag.checkpointId)
        val keys = LegendCrypto.openTag(code, EncBlob(tag.iv, tag.ct)) ?: return UnlockOutcome.Failed("ключ чипа не подошёл")
        val cps = dao.checkpoints(raceId).associateBy { it.id }
        for ((id, key) in keys) {
            val cp = cps[id] ?: continue
            // Plain, already revealed or blob-less checkpoints are skipped, as are keys for ids
            // not in this race.
            if (!cp.encrypted || cp.revealed || cp.iv == null || cp.ct == null) continue
            val open = LegendCrypto.openCheckpoint(id, key, EncBlob(cp.iv, cp.ct))
                ?: return UnlockOutcome.Failed("КП $id не расшифрован")
            dao.reveal(open.id, open.cost, open.description)
        }
        return UnlockOutcome.Revealed(tag.checkpointId, keys.map { it.first })
    }
}
