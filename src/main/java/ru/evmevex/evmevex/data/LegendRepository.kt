package ru.evmevex.evmevex.data

import ru.evmevex.evmevex.data.api.dto.CheckpointDto
import ru.evmevex.evmevex.data.api.dto.TagDto
import ru.evmevex.evmevex.data.db.CheckpointEntity
import ru.evmevex.evmevex.data.db.TagEntity

/**
 * Encryption is inferred from enc alone: a checkpoint is marked encrypted exactly when enc is
 * present, and then iv and ct come from it. A null color is stored as an empty string.
 */
private fun CheckpointDto.toEntity(raceId: Int) = CheckpointEntity(
    id, raceId, number, cost, type, description,
    encrypted = enc != null,
    iv = enc?.iv,
    ct = enc?.ct,
    color = color.orEmpty(),
)

/**
 * Key for the race's legend resource, for example race 7 gives "race/7/legend".
 */
internal fun legendResource(raceId: Int) = "race/$raceId/legend"

private fun TagDto.toEntity(raceId: Int) = TagEntity(
    raceId = raceId, bid = bid, checkpointId = checkpointId,
    checkMethod = checkMethod, iv = iv, ct = ct,
)
