/*
 * Removes the chip binding from one participant slot of a team through the binding repository.
 */
package ru.evmevex.evmevex

import ru.evmevex.evmevex.data.MemberChipBindingRepository

internal suspend fun unbindMemberChip(bindingRepo: MemberChipBindingRepository, teamId: Int, activeUnbindSlot: Int) {
                    bindingRepo.unbind(teamId, activeUnbindSlot)
                }
