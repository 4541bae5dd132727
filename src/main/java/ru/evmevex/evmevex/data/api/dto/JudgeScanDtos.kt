/*
 * Converts a stored JudgeScanEntity into a JudgeScanDto by copying all eight fields one-to-one
 * under the same names, with no transformation.
 */
package ru.evmevex.evmevex.data.api.dto

import ru.evmevex.evmevex.data.db.JudgeScanEntity

fun JudgeScanEntity.toDto() = JudgeScanDto(
    id = id,
    eventType = eventType,
    participantNumber = participantNumber,
    nfcUid = nfcUid,
    takenAt = takenAt,
    trustedTakenAt = trustedTakenAt,
    elapsedRealtimeAt = elapsedRealtimeAt,
    bootCount = bootCount,
)
