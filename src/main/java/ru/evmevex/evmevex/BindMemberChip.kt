/*
 * Binds a scanned chip to a team participant slot. On success it shows the success sheet; if the
 * bind throws, it restores the conflict sheet. Either way it plays matching scan feedback.
 */
package ru.evmevex.evmevex

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.sync.Mutex
import ru.evmevex.evmevex.data.MemberChipBindingRepository
import ru.evmevex.evmevex.ui.team.BindSheetState

internal suspend fun bindMemberChip(scanMutex: Mutex, bindingRepo: MemberChipBindingRepository, activeTeamId: Int, activeBindSlot: Int, s: BindSheetState.AlreadyBound, container: AppContainer, sheetState: MutableState<BindSheetState>) {
                        // If another scan already holds the mutex, this bind is dropped rather
                        // than queued, so a repeated tap while a bind is running does nothing.
                        if (!scanMutex.tryLock()) return
                        try {
                            bindingRepo.bind(
                                teamId = activeTeamId,
                                participantId = activeBindSlot,
                                chipUid = s.uid,
                                participantNumber = s.participantNumber,
                            )
                            // The success sheet is shown only after the repository call returns
                            // without throwing.
                            sheetState.value = BindSheetState.Success(s.participantNumber)
                            container.scanFeedback.success()
                        } catch (e: Exception) {
                            // Binding failed — show the conflict sheet again.
                            sheetState.value = BindSheetState.AlreadyBound(
                                uid = s.uid,
                                participantNumber = s.participantNumber,
                            )
                            container.scanFeedback.failure()
                        } finally {
                            // The unlock is in finally, so a failed bind never leaves the mutex
                            // held and block later scans.
                            scanMutex.unlock()
                        }
                    }
