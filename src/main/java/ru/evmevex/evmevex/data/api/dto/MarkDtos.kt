/*
 * Maps a stored mark to its transfer form, rebuilding present members from two stored lists and
 * folding the location columns into one optional object.
 */
package ru.evmevex.evmevex.data.api.dto

import ru.evmevex.evmevex.data.db.MarkEntity

/**
 * Each present entry is matched by numberInTeam in presentDetails (null counts as empty, and on
 * duplicates the last wins); an unmatched entry, e.g. 3 in present [1, 3] with only 1 detailed,
 * becomes a placeholder numbered 0 with null uid and code.
 */
fun MarkEntity.toDto(): MarkDto = MarkDto(
    id = id,
    checkpointId = checkpointId,
    method = method,
    cpCode = cpCode,
    cpUid = cpUid,
    present = presentDetails.orEmpty().associateBy { it.numberInTeam }.let { byNumberInTeam ->
        present.map { code ->
            byNumberInTeam[code]?.let { member ->
                PresentMemberDto(
                    nfcUid = member.nfcUid,
                    code = member.code,
                    number = member.number,
                    numberInTeam = member.numberInTeam,
                )
            } ?: PresentMemberDto(nfcUid = null, code = null, number = 0, numberInTeam = code)
        }
    },
    expectedCount = expectedCount,
    complete = complete,
    trustedTakenAt = trustedTakenAt,
    takenAt = takenAt,
    elapsedRealtimeAt = elapsedRealtimeAt,
    bootCount = bootCount,
    location = if (locLat != null && locLon != null) {
        // A location is built only when both latitude and longitude are stored; the other location
        // fields pass through and may be null.
        TakeLocationDto(
            lat = locLat,
            lon = locLon,
            accuracyM = locAccuracy,
            altitudeM = locAltitude,
            verticalAccuracyM = locVerticalAccuracy,
            gpsTimeMs = locGpsTimeMs,
            elapsedRealtimeAt = locElapsedRealtimeAt,
        )
    } else {
        null
    },
)
