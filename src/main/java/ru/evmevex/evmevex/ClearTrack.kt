/*
 * Deletes a team's recorded track for a race and passes a check that reports whether track
 * recording is currently idle.
 */
package ru.evmevex.evmevex

import ru.evmevex.evmevex.data.track.TrackRepository
import ru.evmevex.evmevex.data.track.TrackState

internal suspend fun clearTrack(trackRepo: TrackRepository, clearTeamId: Int, clearRaceId: Int, container: AppContainer) {
                    trackRepo.deleteForTeam(clearTeamId, clearRaceId) {
                        container.trackRecordingState.value is TrackState.Idle
                    }
                }
