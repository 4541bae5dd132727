/*
 * Starts a checkpoint take. It reads the checkpoint data from the scan event and builds one member
 * snapshot for each buffered chip. It passes both, with the roster size as the expected count, to
 * the repository and returns the repository's string result.
 */
package ru.evmevex.evmevex

import ru.evmevex.evmevex.data.MarkRepository
import ru.evmevex.evmevex.data.db.MarkMemberSnapshot
import ru.evmevex.evmevex.data.time.TimeSample
import ru.evmevex.evmevex.ui.scan.ScanEvent

internal suspend fun startKpTake(markRepo: MarkRepository, raceId: Int, teamId: Int, event: ScanEvent, rosterSize: Int, buffered: Set<Int>, sample: TimeSample, scanTake: ScanTakeState): String {
                                // The cast throws ClassCastException unless the event is
                                // ScanEvent.Kp, so callers must pass only checkpoint scans.
                                val kp = event as ScanEvent.Kp
                                // A buffered chip with no stored snapshot gets a placeholder
                                // holding null and 0. Snapshots follow the set's iteration order.
                                val snapshots = buffered.map { uid ->
                                    scanTake.snapshots[uid]
                                        ?: MarkMemberSnapshot(uid, null, 0)
                                }
                                return markRepo.startKpTake(
                                    raceId = raceId,
                                    teamId = teamId,
                                    checkpointId = kp.checkpointId,
                                    pointNumber = kp.number,
                                    pointCost = kp.cost,
                                    cpUid = kp.cpUid,
                                    cpCode = kp.cpCode,
                                    expectedCount = rosterSize,
                                    memberChips = snapshots,
                                    sample = sample,
                                )
                            }
