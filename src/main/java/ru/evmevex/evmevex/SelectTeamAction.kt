/*
 * Marks the confirmed team as the selected team for the picker's race, through the team
 * repository.
 */
package ru.evmevex.evmevex

import ru.evmevex.evmevex.data.TeamRepository
import ru.evmevex.evmevex.data.db.TeamEntity

/** Confirm-a-team side-effect: short write — selectTeam. */
internal class SelectTeamAction(
    private val teamRepo: TeamRepository,
    private val activePickerRaceId: Int,
    private val confirmTeam: TeamEntity
) {
    /**
     * Only the team's id is passed.
     */
    suspend operator fun invoke() {
        teamRepo.selectTeam(activePickerRaceId, confirmTeam.id)
    }
}
