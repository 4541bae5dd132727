/*
 * Shows the selected team's marks as a grid of coloured tiles and opens a mark's photo full
 * screen. marksToTiles turns stored marks into display tiles, and tileFill picks each tile's fill
 * and text colour. MarksScreen collects the team's marks and the race's checkpoint colours, counts
 * KPs taken and points, and animates the grid when the mark count grows. Lightbox hides the
 * navigation bars while open, moves the photo with vertical drags, and shares the file through a
 * FileProvider content URI.
 */
package ru.evmevex.evmevex.ui.marks

import android.app.Activity
import android.content.Intent
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.foundation.layout.offset
import androidx.core.content.FileProvider
import androidx.core.view.WindowCompat
import coil.compose.AsyncImage
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import ru.evmevex.evmevex.AppContainer
import ru.evmevex.evmevex.NfcState
import ru.evmevex.evmevex.data.db.MarkEntity
import ru.evmevex.evmevex.data.db.TeamEntity
import ru.evmevex.evmevex.ui.legend.CheckpointColor
import ru.evmevex.evmevex.ui.legend.parseCheckpointColor
import ru.evmevex.evmevex.ui.scan.NfcUnavailableBanner

/**
 * Yellow is the only colour drawn with black text; every other legend colour gets white text. A
 * null colour gets a fixed fill with white text, so a tile still draws when the checkpoint's
 * colour is unknown.
 */
fun tileFill(color: CheckpointColor?): TileFill = when (color) {
    null -> TileFill(Color(0xFF9E9E9E), Color.White)
    CheckpointColor.Yellow -> TileFill(color.color, Color.Black)
    else -> TileFill(color.color, Color.White)
}

/** Marks of the team as tiles; [colors] maps checkpoint id to its legend colour. */
internal fun marksToTiles(marks: List<MarkEntity>, colors: Map<Int, String>, filesDir: File): List<Mark> {
    // Both formatters are made on each call with the default locale. The short time labels the
    // tile, and the date-time is the caption under the full-screen photo.
    val time = SimpleDateFormat("HH:mm", Locale.getDefault())
    val dateTime = SimpleDateFormat("dd.MM HH:mm:ss", Locale.getDefault())
    return marks.map { m ->
        val at = Date(m.trustedTakenAt ?: m.takenAt)
        // Only method "photo" gives PHOTO; any other value, unknown ones included, shows as NFC.
        // Stored photo paths are relative and are resolved against filesDir here.
        Mark(
            m.pointNumber.toString(), m.pointCost, if (m.method == "photo") MarkKind.PHOTO else MarkKind.NFC,
            time.format(at), dateTime.format(at), parseCheckpointColor(colors[m.checkpointId]),
            m.photoPaths.map { File(filesDir, it).path },
        )
    }
}

/**
 * Takes a null team before one is chosen. Then the scan and photo buttons are disabled and a hint
 * is shown in their place.
 */
@Composable
internal fun MarksScreen(
    container: AppContainer, team: TeamEntity?, nfcState: NfcState,
    onScan: () -> Unit, onPhoto: () -> Unit, onLightbox: (LightboxPhoto) -> Unit,
) {
    val context = LocalContext.current
    // Null until the database answers, so marks already stored never count as new.
    val loaded by remember(team?.id) {
        // Keyed on the team id, so choosing another team starts a new subscription. With no team,
        // the flow emits one empty list.
        team?.let { container.markRepository.observeMarks(it.raceId, it.id) } ?: flowOf(emptyList())
    }.collectAsState(null)
    val marks = loaded.orEmpty()
    // Checkpoints are keyed on raceId alone, because their colours belong to the race, not to the
    // team.
    val cps by remember(team?.raceId) {
        team?.let { container.legendRepository.observeCheckpoints(it.raceId) } ?: flowOf(emptyList())
    }.collectAsState(emptyList())
    // Built on every recomposition. A checkpoint missing from the map gives parseCheckpointColor a
    // null.
    val tiles = marksToTiles(marks, cps.associate { it.id to it.color }, context.filesDir)
    // A KP taken twice counts once.
    val taken = tiles.distinctBy { it.number }
    // The count and points come from the deduplicated list, but the grid still shows every tile.
    // Example: KP 5 (10 points) taken twice and KP 7 (20 points) give 2 KPs and 30 points.
    // distinctBy keeps the first tile's cost.
    val summary = PhotoReviewSummary(taken.size, taken.sumOf { it.cost }, taken.map { it.number })
    val scale = remember { Animatable(1f) }
    val alpha = remember { Animatable(1f) }
    // A one-element array serves as a mutable box that survives recomposition without triggering
    // one. -1 means no count has been recorded yet.
    val seen = remember { intArrayOf(-1) }
    // The effect restarts whenever the size changes. The first non-null count only sets the
    // baseline. Example: loading 3 stored marks records 3 with no animation; a new mark then gives
    // 4 > 3 and plays it; a drop to 3 just records 3.
    LaunchedEffect(loaded?.size) {
        val count = loaded?.size ?: return@LaunchedEffect
        if (seen[0] >= 0 && count > seen[0]) {
            scale.snapTo(0.6f); alpha.snapTo(0f)
            animateCelebration(scale, alpha)
        }
        seen[0] = count
    }
    Column(Modifier.fillMaxSize().padding(12.dp)) {
        if (nfcState != NfcState.Available) NfcUnavailableBanner()
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                ComposableSingletonsMarksScreen.marksTitle()
                Text("Взято КП: ${summary.count}, очков: ${summary.points}", style = MaterialTheme.typography.bodyMedium)
            }
            IconButton(onPhoto, enabled = team != null, content = ComposableSingletonsMarksScreen.cameraIcon)
            Button(onScan, enabled = team != null) { Text("Взять КП") }
        }
        if (team == null) Text("Сначала выберите команду на вкладке «Команда»")
        // The scale and alpha are applied to the whole grid, so the celebration moves every tile
        // together. Columns adapt to the width, each at least 96dp.
        LazyVerticalGrid(GridCells.Adaptive(96.dp), Modifier.fillMaxSize().scale(scale.value).alpha(alpha.value)) {
            items(tiles) { m ->
                val fill = tileFill(m.color)
                Column(
                    Modifier.padding(4.dp).aspectRatio(1f).background(fill.fill, RoundedCornerShape(8.dp))
                        .clickable(enabled = m.photoPaths.isNotEmpty()) { onLightbox(LightboxPhoto(m.photoPaths.first(), m)) }
                        .padding(8.dp),
                ) {
                    Text(m.number, color = fill.text, style = MaterialTheme.typography.headlineSmall)
                    // Photo marks show their photo count; every other kind is labelled NFC.
                    Text("${m.cost} очк. · ${if (m.kind == MarkKind.PHOTO) "фото ${m.photoCount}" else "NFC"}", color = fill.text)
                    Text(m.time, color = fill.text, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

/** A mark's photo full screen: drag to dismiss, share, close. */
@Composable
internal fun Lightbox(photo: LightboxPhoto, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val offsetY = remember { Animatable(0f) }
    // Turning off the platform default width lets the dialog fill the screen.
    Dialog(onDismiss, DialogProperties(usePlatformDefaultWidth = false)) {
        // When the context is not an Activity, the window and the controller are null and the
        // navigation bars are left as they are.
        val window = (context as? Activity)?.window
        DisposableEffect(window) {
            val controller = window?.let { WindowCompat.getInsetsController(it, it.decorView) }
            controller?.hide(androidx.core.view.WindowInsetsCompat.Type.navigationBars())
            // The disposal result gets the same controller, which may be null.
            ShowNavigationBarsOnDispose(controller)
        }
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            AsyncImage(
                File(photo.path), "Фото КП ${photo.mark.number}",
                Modifier.fillMaxSize().offset { IntOffset(0, offsetY.value.roundToInt()) }.pointerInput(Unit) {
                    detectVerticalDragGestures(
                        onDragEnd = { scope.launch { settleOffset(offsetY, 300f, onDismiss) } },
                        onDragCancel = { scope.launch { resetOffset(offsetY) } },
                    ) { _, dy -> scope.launch { dragOffset(offsetY, dy) } }
                },
                contentScale = ContentScale.Fit,
            )
            Row(Modifier.align(Alignment.TopEnd)) {
                IconButton({
                    // The authority must match the provider declared in the manifest, and the file
                    // must lie under a path that provider exposes; otherwise getUriForFile throws
                    // IllegalArgumentException.
                    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", File(photo.path))
                    // The MIME type is fixed to JPEG. The read-grant flag lets the chosen app open
                    // the content URI.
                    val send = Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    context.startActivity(Intent.createChooser(send, "Поделиться фото"))
                }, content = ComposableSingletonsMarksScreen.shareIcon)
                IconButton(onDismiss, content = ComposableSingletonsMarksScreen.closeIcon)
            }
            // Uses the full date-time with seconds, unlike the short time on the tile.
            Text("КП ${photo.mark.number} · ${photo.mark.dateTime}", Modifier.align(Alignment.BottomStart).padding(16.dp), color = Color.White)
        }
    }
}
