/*
 * Maps each team emission to produced state: a null row becomes Missing, any other row becomes
 * Present wrapping it.
 */
package ru.evmevex.evmevex

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector
import ru.evmevex.evmevex.data.db.TeamEntity

internal class TeamStateCollector(
    private val scope: ProduceStateScope<SelectedTeamState>,
) : FlowCollector<TeamEntity?> {
    override suspend fun emit(team: TeamEntity?) {
        scope.value = if (team == null) SelectedTeamState.Missing
        else SelectedTeamState.Present(team)
    }
}
