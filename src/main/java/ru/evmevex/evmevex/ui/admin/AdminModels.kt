/*
 * Defines the states and outcomes of the staff screens, which cover login, checkpoint chip
 * provisioning, checkpoint chip checks, bracelet checks and start/finish scans. It also holds the
 * rules that classify a scanned bracelet and the Russian text shown for each outcome. The
 * recent-result rows show that text above the chip UID and draw the UID characters marked as
 * changed from the previous UID in bold, in the error colour.
 */
package ru.evmevex.evmevex.ui.admin

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import ru.evmevex.evmevex.data.api.PostResult
import ru.evmevex.evmevex.data.db.MemberTagEntity
import ru.evmevex.evmevex.ui.legend.CheckpointColor

/**
 * Idle shows no message; only Error carries text for the login form.
 */
sealed interface AdminLoginState {
    data object Idle : AdminLoginState
    data class Error(val message: String) : AdminLoginState
}

/**
 * These are the phases of writing one checkpoint chip: waiting for a tag, binding on the server,
 * then writing the chip, ending in Success with the checkpoint number or in Failed with a message.
 */
sealed interface ProvisionState {
    data object WaitingForChip : ProvisionState
    data object Binding : ProvisionState
    data object Writing : ProvisionState
    data class Success(val number: Int) : ProvisionState
    data class Failed(val message: String) : ProvisionState
}

/**
 * Success maps to an empty string. Error appends its code in parentheses only when one is present,
 * so code 500 gives "Ошибка сервера (500)" and a null code gives the bare text.
 */
fun provisionErrorMessage(result: PostResult<*>): String = when (result) {
    PostResult.Offline -> "Нет соединения с сервером"
    PostResult.Forbidden -> "Нет прав на привязку чипов"
    PostResult.RateLimited -> "Слишком много запросов"
    PostResult.Unauthorized -> "Сессия истекла"
    is PostResult.Error -> "Ошибка сервера${result.code?.let { " ($it)" } ?: ""}"
    is PostResult.Success -> ""
}

/**
 * Every variant carries the chip UID. Inconsistent means the chip points at a checkpoint id that
 * the legend lacks, and Ok carries everything the summary line shows.
 */
sealed interface ChipCheckResult {
    val uid: String
    data class NoCode(override val uid: String) : ChipCheckResult
    data class UnknownChip(override val uid: String, val bid: String) : ChipCheckResult
    data class Inconsistent(override val uid: String, val bid: String, val checkpointId: Int) : ChipCheckResult
    data class Ok(
        override val uid: String, val number: Int, val cost: Int, val color: CheckpointColor?, val bid: String,
        val checkMethod: String, val chipsOnKp: Int,
    ) : ChipCheckResult
}

sealed interface MemberChipCheckResult {
    val uid: String
    data class Ok(override val uid: String, val number: Int) : MemberChipCheckResult
    data class Unregistered(override val uid: String) : MemberChipCheckResult
    data class KpChip(override val uid: String) : MemberChipCheckResult
}

/**
 * The registered check comes first, so a registered bracelet is Ok even if it holds a code. Only
 * an unregistered chip that has a code is treated as a checkpoint chip.
 */
fun classifyMemberChipCheck(uid: String, registered: MemberTagEntity?, hasCode: Boolean): MemberChipCheckResult = when {
    registered != null -> MemberChipCheckResult.Ok(uid, registered.number)
    hasCode -> MemberChipCheckResult.KpChip(uid)
    else -> MemberChipCheckResult.Unregistered(uid)
}

sealed interface JudgeScanResult {
    val uid: String
    data class Recorded(val number: Int, override val uid: String) : JudgeScanResult
    data class Unknown(override val uid: String) : JudgeScanResult
    data class KpChip(override val uid: String) : JudgeScanResult
    data class PoolNotReady(override val uid: String) : JudgeScanResult
}

/**
 * Pool readiness is checked first, so while the pool is not ready even a known bracelet yields
 * PoolNotReady rather than Recorded.
 */
fun classifyJudgeScan(uid: String, resolved: MemberTagEntity?, hasKpCode: Boolean, poolReady: Boolean): JudgeScanResult = when {
    !poolReady -> JudgeScanResult.PoolNotReady(uid)
    resolved != null -> JudgeScanResult.Recorded(resolved.number, uid)
    hasKpCode -> JudgeScanResult.KpChip(uid)
    else -> JudgeScanResult.Unknown(uid)
}

/**
 * The Ok text joins number, cost, colour label (or "без цвета" when the colour is null), check
 * method and chip count with middle dots.
 */
fun chipCheckText(r: ChipCheckResult): String = when (r) {
    is ChipCheckResult.NoCode -> "Чип без кода"
    is ChipCheckResult.UnknownChip -> "Неизвестный чип"
    is ChipCheckResult.Inconsistent -> "Нет КП ${r.checkpointId} в легенде"
    is ChipCheckResult.Ok ->
        "КП ${r.number} · ${r.cost} очк. · ${r.color?.label ?: "без цвета"} · ${r.checkMethod} · чипов на КП: ${r.chipsOnKp}"
}

fun memberCheckText(r: MemberChipCheckResult): String = when (r) {
    is MemberChipCheckResult.Ok -> "Участник № ${r.number}"
    is MemberChipCheckResult.Unregistered -> "Браслет не зарегистрирован"
    is MemberChipCheckResult.KpChip -> "Это чип КП"
}

fun judgeScanText(r: JudgeScanResult): String = when (r) {
    is JudgeScanResult.Recorded -> "Записан № ${r.number}"
    is JudgeScanResult.Unknown -> "Неизвестный браслет"
    is JudgeScanResult.KpChip -> "Это чип КП"
    is JudgeScanResult.PoolNotReady -> "Список браслетов не загружен"
}

/** The UID with the hex digits that differ from [previousUid] in bold. */
@Composable
private fun UidText(uid: String, previousUid: String?) {
    // Each character whose index is in the changed set is appended bold in the error colour; every
    // other character is appended plain.
    val changed = changedNibbles(uid, previousUid)
    Text(buildAnnotatedString {
        uid.forEachIndexed { i, c ->
            if (i in changed) withStyle(SpanStyle(fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.error)) { append(c) }
            else append(c)
        }
    }, style = MaterialTheme.typography.bodySmall)
}

@Composable
private fun RecentRow(text: String, uid: String, previousUid: String?) {
    // Stacks the result text over the UID, with padding of 16 dp at the sides and 6 dp above and
    // below.
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        Column {
            Text(text)
            UidText(uid, previousUid)
        }
    }
}

@Composable
fun RecentCheckRow(result: ChipCheckResult, previousUid: String?) = RecentRow(chipCheckText(result), result.uid, previousUid)

@Composable
fun RecentMemberCheckRow(result: MemberChipCheckResult, previousUid: String?) = RecentRow(memberCheckText(result), result.uid, previousUid)

/**
 * Judge scan rows pass no previous UID to UidText.
 */
@Composable
fun RecentJudgeScanRow(result: JudgeScanResult) = RecentRow(judgeScanText(result), result.uid, null)
