/*
 * Holds whether a team's track is idle or recording, with its point count.
 */
package ru.evmevex.evmevex.data.track

/**
 * Состояние записи трека команды.
 */
sealed interface TrackState {
    data object Idle : TrackState

    data class Recording(val teamId: Int, val pointCount: Int) : TrackState
}
