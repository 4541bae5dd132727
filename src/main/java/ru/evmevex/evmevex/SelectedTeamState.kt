package ru.evmevex.evmevex

import ru.evmevex.evmevex.data.db.TeamEntity

/**
 * State of the selected team, carrying the resolved team entity when present.
 */
internal sealed interface SelectedTeamState {
    /** State has not been resolved yet. */
    data object Loading : SelectedTeamState

    /** The selected team could not be found. */
    data object Missing : SelectedTeamState

    /** No team is selected. */
    data object None : SelectedTeamState

    /** Resolved selected team. */
    data class Present(val team: TeamEntity) : SelectedTeamState
}
