package ru.evmevex.evmevex

/**
 * Steps of the team selection flow; [None] = nothing open.
 */
internal enum class TeamFlowStep { None, CompPicker, TeamPicker }
