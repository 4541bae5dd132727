/*
 * Picker state whose defaults mean no race, no teams, not loaded.
 */
package ru.evmevex.evmevex

import ru.evmevex.evmevex.data.db.TeamEntity

internal data class PickerTeamsState(
    val raceId: Int? = null,
    val teams: List<TeamEntity> = emptyList(),
    val loaded: Boolean = false,
)
