/*
 * Suspending pass-through that leaves the selected-team reset entirely to the team repository.
 */
package ru.evmevex.evmevex

import ru.evmevex.evmevex.data.TeamRepository

/**
 * Сбрасываем выбранную команду.
 */
suspend fun clearSelectedTeam(teamRepo: TeamRepository) {
    teamRepo.clearSelectedTeam()
}
