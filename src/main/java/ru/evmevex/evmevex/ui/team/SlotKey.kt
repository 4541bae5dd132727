/*
 * Pairs a team id with a number inside that team; data-class equality and hashing let equal pairs
 * serve as one map key.
 */
package ru.evmevex.evmevex.ui.team

data class SlotKey(
    val teamId: Int,
    val numberInTeam: Int,
)
