/*
 * Publishes each emitted team list as picker state, stamped with the race id given at construction
 * and marked loaded.
 */
package ru.evmevex.evmevex

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector
import ru.evmevex.evmevex.data.db.TeamEntity

internal class PickerTeamsCollector(
    private val scope: ProduceStateScope<PickerTeamsState>,
    private val raceId: Int?,
) : FlowCollector<List<TeamEntity>> {
    override suspend fun emit(value: List<TeamEntity>) {
        // Loaded is set even when the list is empty, so empty and not-yet-loaded stay
        // distinguishable.
        scope.value = PickerTeamsState(raceId = raceId, teams = value, loaded = true)
    }
}
