/*
 * Staff section of the app. It shows a back button, then a login form until an admin session
 * exists, then a home menu leading to four NFC pages for the selected race. Each NFC page installs
 * a tag callback on the activity inside a DisposableEffect and reads current data through
 * rememberUpdatedState, so the callback stays registered yet still sees the latest flow values.
 * Scans are handled in coroutines in the composition scope. Provisioning reads its state, page
 * index and fresh-token map from the container, not from local remember.
 */
package ru.evmevex.evmevex.ui.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import ru.evmevex.evmevex.AppContainer
import ru.evmevex.evmevex.MainActivity
import ru.evmevex.evmevex.data.AdminSession
import ru.evmevex.evmevex.data.db.CheckpointEntity
import ru.evmevex.evmevex.data.normalizeNfcUid
import ru.evmevex.evmevex.ui.legend.parseCheckpointColor

/**
 * Home is the menu; the other four pages each work with NFC tags.
 */
private enum class AdminPage { Home, Provision, ChipCheck, MemberCheck, JudgeScan }

/** Staff screens: login, then chip writing, chip and bracelet checks, start/finish scans. */
@Composable
internal fun AdminScreen(container: AppContainer, activity: MainActivity, raceId: Int?, onClose: () -> Unit) {
    val session by container.adminAuthRepository.session.collectAsState()
    var page by remember { mutableStateOf(AdminPage.Home) }
    Column(Modifier.fillMaxSize().pointerInput(Unit, AdminScreenTapHandler).padding(16.dp)) {
        // On Home, back closes the whole screen; on any other page it returns to Home.
        TextButton({ if (page == AdminPage.Home) onClose() else page = AdminPage.Home }) { Text("Назад") }
        val s = session
        // Without a LoggedIn session only the login form is shown, and return@Column ends the
        // column content there.
        if (s !is AdminSession.LoggedIn) {
            AdminLogin(container)
            return@Column
        }
        // Home works without a race, but every other page needs one. This early return is why the
        // raceId!! calls below cannot throw.
        if (raceId == null && page != AdminPage.Home) {
            Text("Выберите гонку (команду) для работы с чипами")
            return@Column
        }
        when (page) {
            AdminPage.Home -> {
                val scope = rememberCoroutineScope()
                Text("Вход: ${s.email}", style = MaterialTheme.typography.titleMedium)
                listOf(AdminPage.Provision to "Запись чипов КП", AdminPage.ChipCheck to "Проверка чипов КП",
                    AdminPage.MemberCheck to "Проверка браслетов", AdminPage.JudgeScan to "Старт / финиш").forEach { (p, label) ->
                    OutlinedButton({ page = p }, Modifier.fillMaxWidth()) { Text(label) }
                }
                // Logout runs in the composition scope, so it is cancelled if this screen leaves
                // composition first.
                Button({ scope.launch { logoutAdmin(container) } }) { Text("Выйти") }
            }
            AdminPage.Provision -> Provisioning(container, activity, raceId!!) { page = AdminPage.Home }
            AdminPage.ChipCheck -> ChipCheck(container, activity, raceId!!)
            AdminPage.MemberCheck -> MemberCheck(container, activity, raceId!!)
            AdminPage.JudgeScan -> JudgeScan(container, activity, raceId!!)
        }
    }
}

@Composable
private fun AdminLogin(container: AppContainer) {
    val scope = rememberCoroutineScope()
    // The state holder itself is passed to submitLoginOutcome, which lets that function set an
    // Error that this form then displays.
    val loginState = remember { mutableStateOf<AdminLoginState>(AdminLoginState.Idle) }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    OutlinedTextField(email, { email = it }, label = { Text("E-mail") }, singleLine = true)
    OutlinedTextField(password, { password = it }, label = { Text("Пароль") }, singleLine = true)
    (loginState.value as? AdminLoginState.Error)?.let { Text(it.message, color = MaterialTheme.colorScheme.error) }
    // The e-mail is trimmed before login, but the password is sent exactly as typed.
    Button({ scope.launch { submitLoginOutcome(container.adminAuthRepository.login(email.trim(), password), loginState) } }) { Text("Войти") }
}

@Composable
private fun Provisioning(container: AppContainer, activity: MainActivity, raceId: Int, onClose: () -> Unit) {
    val scope = rememberCoroutineScope()
    // remember(raceId) keeps one flow per race, so recomposition does not resubscribe; the list
    // starts empty until the first emission.
    val cps by remember(raceId) { container.legendRepository.observeCheckpoints(raceId) }.collectAsState(emptyList())
    val state by container.provisioningState.collectAsState()
    val fresh by container.provisioningFreshTokens.collectAsState()
    val pageIndex by container.provisioningActivePage.collectAsState()
    // compareAndSet lets only one bind start at a time, and tags that arrive while the flag is set
    // are ignored. The flag is handed to the bind action and to the dispose effect.
    val isBusy = remember { AtomicBoolean(false) }
    // This is null when the legend is empty or the stored page index is past its end.
    val cp: CheckpointEntity? = cps.getOrNull(pageIndex)
    // The tag callback is installed once per activity, so it reads this holder to bind to the
    // checkpoint shown now rather than the one shown at registration.
    val current = rememberUpdatedState(cp)
    // The race id is written to the container on every recomposition of this page.
    container.provisioningActiveRaceId.value = raceId
    DisposableEffect(activity) {
        activity.onTagForProvision = { tag ->
            val target = current.value
            if (target != null && isBusy.compareAndSet(false, true)) {
                // The state is set to Binding synchronously, before the coroutine starts, so the
                // text changes as soon as a tag is accepted.
                container.provisioningState.value = ProvisionState.Binding
                // The tag's raw id is normalized before it is passed to the bind action.
                scope.launch { ProvisionBindAction(container, raceId, target, normalizeNfcUid(tag.id), isBusy, tag, onClose).run() }
            }
        }
        ProvisioningDisposeEffect(activity, container, isBusy)
    }
    // There is one tick per checkpoint. A tick is filled when the fresh map holds a non-empty list
    // for that checkpoint's id, and marked current when its index equals the page index.
    val ticks = cps.mapIndexed { i, c -> RailTick(parseCheckpointColor(c.color), !fresh[c.id].isNullOrEmpty(), i == pageIndex) }
    Row(Modifier.pointerInput(Unit, ProvisioningTapHandler).padding(vertical = 8.dp)) {
        ticks.forEach { t ->
            Box(Modifier.padding(2.dp).size(if (t.current) 14.dp else 10.dp)
                .background(if (t.filled) t.color?.color ?: Color.Gray else Color.LightGray, CircleShape))
        }
    }
    // The rail is still drawn before this early return, so an empty legend shows an empty rail and
    // the message.
    if (cp == null) { Text("В легенде нет КП"); return }
    Text("КП ${cp.number}", style = MaterialTheme.typography.headlineMedium)
    // Counts the fresh entries recorded for this checkpoint, or 0 when it has none.
    Text("Записано чипов: ${fresh[cp.id]?.size ?: 0}")
    Text(
        when (val s = state) {
            ProvisionState.WaitingForChip -> "Приложите чип"
            ProvisionState.Binding -> "Привязка на сервере…"
            ProvisionState.Writing -> "Запись чипа…"
            is ProvisionState.Success -> "Чип КП ${s.number} записан"
            is ProvisionState.Failed -> s.message
        },
    )
    Row {
        // The index is clamped at 0, so "previous" on the first page stays there.
        TextButton({ container.provisioningActivePage.value = (pageIndex - 1).coerceAtLeast(0) }) { Text("← Пред.") }
        // On the last of five checkpoints the index stays at 4. An empty legend never reaches this
        // line, because the early return above fires first, which keeps the upper bound from going
        // to -1.
        TextButton({ container.provisioningActivePage.value = (pageIndex + 1).coerceAtMost(cps.size - 1) }) { Text("След. →") }
    }
}

@Composable
private fun ChipCheck(container: AppContainer, activity: MainActivity, raceId: Int) {
    val scope = rememberCoroutineScope()
    // One mutex is kept for the life of the page and is shared by every scan handled here.
    val mutex = remember { Mutex() }
    val recent = remember { mutableStateListOf<ChipCheckResult>() }
    val lastResult = remember { mutableStateOf<ChipCheckResult?>(null) }
    // Tags are collected with initial value null, so "not loaded yet" is distinct from "loaded but
    // empty".
    val tags by remember(raceId) { container.legendRepository.observeTags(raceId) }.collectAsState(null)
    val cps by remember(raceId) { container.legendRepository.observeCheckpoints(raceId) }.collectAsState(emptyList())
    val tagsLatest = rememberUpdatedState(tags.orEmpty())
    val cpByIdLatest = rememberUpdatedState(cps.associateBy { it.id })
    // Counts tags per checkpoint id; three tags on checkpoint 7 give the entry 7 → 3.
    val countsLatest = rememberUpdatedState(tags.orEmpty().groupingBy { it.checkpointId }.eachCount())
    // The data counts as ready only once tags have loaded and the legend has at least one
    // checkpoint.
    val dataReadyLatest = rememberUpdatedState(tags != null && cps.isNotEmpty())
    OnTagVerifyDisposable(activity) { tag ->
        scope.launch { tryClassifyChipTag(mutex, dataReadyLatest, container, tag, recent, tagsLatest, cpByIdLatest, countsLatest, lastResult) }
    }
    Text(lastResult.value?.let(::chipCheckText) ?: "Приложите чип КП", Modifier.pointerInput(Unit) { detectChipTaps() },
        style = MaterialTheme.typography.titleLarge)
    LazyColumn {
        // Keys combine the list index with the UID, so the same chip scanned twice still gets
        // distinct keys.
        items(recent.size, key = ChipListKey(recent) { i, r -> "$i${r.uid}" }, contentType = ChipListContentType(recent)) { i ->
            RecentRowItem(recent, recent, i)
        }
    }
}

@Composable
private fun MemberCheck(container: AppContainer, activity: MainActivity, raceId: Int) {
    val scope = rememberCoroutineScope()
    val mutex = remember { Mutex() }
    val recent = remember { mutableStateListOf<MemberChipCheckResult>() }
    val lastResult = remember { mutableStateOf<MemberChipCheckResult?>(null) }
    // The pool is null until its first emission. Unlike the judge scan page, an empty loaded pool
    // already counts as ready here.
    val pool by remember(raceId) { container.memberTagsRepository.observeForRace(raceId) }.collectAsState(null)
    val poolLatest = rememberUpdatedState(pool.orEmpty())
    val dataReadyLatest = rememberUpdatedState(pool != null)
    DisposableEffect(activity) {
        activity.onTagForVerify = { tag -> scope.launch { checkMemberChip(mutex, dataReadyLatest, container, tag, poolLatest, recent, lastResult) } }
        MemberChipDisposable(activity)
    }
    Text(lastResult.value?.let(::memberCheckText) ?: "Приложите браслет", Modifier.pointerInput(Unit, CheckMemberChipTapHandler),
        style = MaterialTheme.typography.titleLarge)
    val content = MemberChipItemContent(recent, recent)
    LazyColumn {
        val key = MemberChipKey({ i, r -> "$i${r.uid}" }, recent)
        // When the key function gives null, the index itself is used as the key.
        items(recent.size, key = { key(it) ?: it }, contentType = MemberChipContentType(recent)) { i ->
            content.invoke(this, i)
        }
    }
}

@Composable
private fun JudgeScan(container: AppContainer, activity: MainActivity, raceId: Int) {
    val scope = rememberCoroutineScope()
    val mutex = remember { Mutex() }
    val recent = remember { mutableStateListOf<JudgeScanResult>() }
    val lastResult = remember { mutableStateOf<JudgeScanResult?>(null) }
    // The page starts in start mode; the toggle below switches between "start" and "finish".
    var eventType by remember { mutableStateOf("start") }
    val pool by remember(raceId) { container.memberTagsRepository.observeForRace(raceId) }.collectAsState(null)
    val poolLatest = rememberUpdatedState(pool.orEmpty())
    // An empty pool counts as not ready, so the classifier reports PoolNotReady until at least one
    // bracelet is known.
    val poolReadyLatest = rememberUpdatedState(!pool.isNullOrEmpty())
    val eventLatest = rememberUpdatedState(eventType)
    DisposableEffect(activity) {
        activity.onTagForJudgeScan = { tag ->
            scope.launch { judgeScanTag(mutex, activity, tag, poolReadyLatest, poolLatest, container, recent, raceId, eventLatest.value, lastResult) }
        }
        JudgeScanDisposeEffect(activity)
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        listOf("start" to "Старт", "finish" to "Финиш").forEach { (type, label) ->
            if (eventType == type) Button({}) { Text(label) } else OutlinedButton({ eventType = type }) { Text(label) }
        }
    }
    Text(lastResult.value?.let(::judgeScanText) ?: "Приложите браслет", Modifier.pointerInput(Unit, JudgeScanTapHandler),
        style = MaterialTheme.typography.titleLarge)
    LazyColumn(Modifier.fillMaxWidth()) {
        // Each key is the UID plus the index of the first element identical (===) to that result.
        items(recent.size, key = JudgeScanItemKey({ r -> "${r.uid}${recent.indexOfFirst { it === r }}" }, recent),
            contentType = JudgeScanItemContentType(JudgeScanNoKey, recent)) { i ->
            JudgeScanItemContent(recent, this, i)
        }
    }
}
