/*
 * Turns the stored selection into produced state: None without a team id, otherwise Loading, then
 * one update per repository emission.
 */
package ru.evmevex.evmevex

import androidx.compose.runtime.ProduceStateScope
import ru.evmevex.evmevex.data.TeamRepository
import ru.evmevex.evmevex.data.db.SelectedTeamEntity

internal suspend fun ProduceStateScope<SelectedTeamState>.collectTeamState(
    entity: SelectedTeamEntity?,
    teamRepo: TeamRepository,
) {
    val id = entity?.teamId
    if (id == null) {
        value = SelectedTeamState.None
    } else {
        value = SelectedTeamState.Loading
        // Collect suspends here for as long as the team flow stays open.
        teamRepo.observeTeam(id).collect(TeamStateCollector(this))
    }
}
