/*
 * Adds one member snapshot to an existing mark at the given checkpoint, using the expected member
 * count stored in the scan-take state and the supplied time sample.
 */
package ru.evmevex.evmevex

import ru.evmevex.evmevex.data.MarkRepository
import ru.evmevex.evmevex.data.db.MarkMemberSnapshot
import ru.evmevex.evmevex.data.time.TimeSample

internal suspend fun addMemberToMark(markRepo: MarkRepository, markId: String, checkpointId: Int, snapshot: MarkMemberSnapshot, scanTake: ScanTakeState, sample: TimeSample) {
                                        markRepo.addMember(markId, checkpointId, snapshot, scanTake.expectedCount, sample)
                                    }
