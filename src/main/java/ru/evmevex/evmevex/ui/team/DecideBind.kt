package ru.evmevex.evmevex.ui.team

import ru.evmevex.evmevex.data.db.MemberChipBindingEntity

/** What a tapped bracelet means for [currentSlot]: null [participantNumber] = not in the pool. */
fun decideBind(uid: String, participantNumber: Int?, existing: MemberChipBindingEntity?, currentSlot: SlotKey): BindOutcome {
    if (participantNumber == null) return BindOutcome.NotInPool
    if (existing == null || existing.nfcUid != uid) return BindOutcome.ReadyToBind(participantNumber)
    val slot = SlotKey(existing.teamId, existing.numberInTeam)
    return if (slot == currentSlot) BindOutcome.AlreadyOnThisSlot(participantNumber)
    else BindOutcome.AlreadyBound(slot, participantNumber)
}
