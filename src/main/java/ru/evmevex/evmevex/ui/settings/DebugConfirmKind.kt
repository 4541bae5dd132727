/*
 * Defines a closed set of two debug kinds: ResetTeam and ClearDatabase.
 */
package ru.evmevex.evmevex.ui.settings

internal enum class DebugConfirmKind {
    ResetTeam,
    ClearDatabase,
}
