/*
 * Lets the user pick a KP for a photo mark and then shoot frames for it with CameraX.
 * PhotoNumberPicker filters the race's checkpoints by a number prefix. PhotoCaptureScreen binds
 * one Preview and one ImageCapture to the back camera. Each shot is copied out of the ImageProxy
 * and saved on the IO dispatcher by saveCapturedPhoto, which receives the shared frames list and
 * the isCapturing flag. Closing snapshots the frames and commits them through commitPhotoCapture
 * on the application scope, so the commit outlives the screen.
 */
package ru.evmevex.evmevex.ui.photo

import android.view.Surface
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.evmevex.evmevex.AppContainer
import ru.evmevex.evmevex.commitPhotoCapture
import ru.evmevex.evmevex.data.db.CheckpointEntity
import ru.evmevex.evmevex.data.db.TeamEntity

/** Search and pick the KP a photo mark is for. */
@Composable
internal fun PhotoNumberPicker(container: AppContainer, raceId: Int, onBack: () -> Unit, onPick: (CheckpointEntity) -> Unit) {
    // Re-subscribes only when the race changes. The list is empty until the first emission.
    val cps by remember(raceId) { container.legendRepository.observeCheckpoints(raceId) }.collectAsState(emptyList())
    var query by remember { mutableStateOf("") }
    // Prefix match on the trimmed query, so an empty query lists every checkpoint. Example: "1"
    // matches 1, 10 and 12, but not 21.
    val found = cps.filter { it.number.toString().startsWith(query.trim()) }
    Column(Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onBack, content = ComposableSingletons.PhotoNumberPickerKt.backIcon)
            ComposableSingletons.PhotoNumberPickerKt.title()
        }
        OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth().padding(16.dp),
            label = ComposableSingletons.PhotoNumberPickerKt.numberFieldLabel, singleLine = true)
        LazyColumn {
            // The empty-state row appears only when nothing matches. Real rows are keyed by
            // checkpoint id.
            if (found.isEmpty()) item(content = ComposableSingletons.PhotoNumberPickerKt.nothingFound)
            items(found, key = { it.id }) { cp ->
                Text("КП ${cp.number}", Modifier.fillMaxWidth().clickable { onPick(cp) }.padding(24.dp, 14.dp))
            }
        }
    }
}

/**
 * Shoots frames of one KP: CameraX preview and shutter, the strip of frames; closing commits them
 * as a photo mark (or adds them to the team's mark of that KP) with the location.
 */
@Composable
internal fun PhotoCaptureScreen(container: AppContainer, team: TeamEntity, cp: CheckpointEntity, onChange: () -> Unit, onClose: () -> Unit) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val filesDir = context.filesDir
    // Null until the database answers, so existing is null both while loading and when the team
    // has no mark of this KP.
    val marks by remember(team.raceId, team.id) { container.markRepository.observeMarks(team.raceId, team.id) }.collectAsState(null)
    val existing = marks?.find { it.checkpointId == cp.id }
    // Reuses the id of the team's existing mark of this KP, so new frames are added to that mark.
    // Otherwise a random UUID is used. The value is recomputed when existing's id changes, for
    // example once the marks load.
    val markId = remember(existing?.id) { existing?.id ?: UUID.randomUUID().toString() }
    // Sampled once, when the screen first composes, and passed to the commit as the capture time.
    val firstSample = remember { container.trustedClock.sample() }
    // Holds frame paths relative to filesDir, as deleteStoredPhoto receives them. Because it is a
    // state list, the strip and the delete buttons update when it changes.
    val frames = remember { mutableStateListOf<String>() }
    // Blocks overlapping shots. The shutter sets it, onError clears it, and on success it is
    // handed to saveCapturedPhoto.
    val isCapturing = remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }
    val cameraProvider = remember { mutableStateOf<ProcessCameraProvider?>(null) }
    // Remembered so the same use case is bound to the camera and used by the shutter.
    val imageCapture = remember { ImageCapture.Builder().build() }
    val rotation = remember { RotationTracker(context, 0) }
    val photoCaptureCheckpointId = remember(cp.id) { mutableStateOf(cp.id) }
    // The frame leaves the strip at once, and its file is deleted on the application scope, so
    // deletion finishes even if the screen closes.
    val onDelete: (String) -> Unit = { rel -> frames.remove(rel); container.applicationScope.launch { deleteStoredPhoto(filesDir, rel) } }

    // Enabled while the screen is composed; RotationTrackerDisposable handles the tracker when it
    // leaves.
    DisposableEffect(rotation) { rotation.enable(); RotationTrackerDisposable(rotation) }
    DisposableEffect(lifecycleOwner) {
        try {
            // getInstance can throw IllegalStateException, which is caught below. A failing future
            // becomes null, which also means no preview. The listener runs on the main thread, so
            // the state write is safe for Compose.
            val future = ProcessCameraProvider.getInstance(context)
            future.addListener({ cameraProvider.value = runCatching { future.get() }.getOrNull() }, ContextCompat.getMainExecutor(context))
        } catch (e: IllegalStateException) {
            // No camera service here: the screen stays without a preview.
        }
        CameraProviderDisposable(cameraProvider)
    }

    // The frames are copied before launching, so a later clear does not change what is committed.
    // onClose runs at once, without waiting for the commit. With no frames, nothing is committed.
    fun close() {
        val paths = frames.toList()
        container.applicationScope.launch {
            if (paths.isNotEmpty()) {
                // existing != null tells the commit whether to add to the team's mark of this KP
                // or to create a new one under markId.
                commitPhotoCapture(existing != null, container.markRepository, markId, paths, firstSample, team.raceId, team.id, cp,
                    team.members.size, container, photoCaptureCheckpointId)
            }
        }
        onClose()
    }

    Column(Modifier.fillMaxSize().background(Color.Black)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Both close buttons go through close(), so either one commits the frames.
            IconButton(::close, content = ComposableSingletons.PhotoCaptureScreenKt.closeIcon)
            Text("КП ${cp.number}", Modifier.weight(1f), color = Color.White)
            // onChange is called without close(), so frames are not committed on this path.
            TextButton(onChange, content = ComposableSingletons.PhotoCaptureScreenKt.changeLabel)
        }
        Box(Modifier.weight(1f).fillMaxWidth()) {
            // The preview appears only once the provider has resolved.
            cameraProvider.value?.let { provider ->
                AndroidView({ ctx ->
                    PreviewView(ctx).also { view ->
                        val preview = Preview.Builder().build().also { it.surfaceProvider = view.surfaceProvider }
                        // Unbinds everything first, then binds the preview and capture to the
                        // lifecycle. Binding failures are swallowed, which leaves no camera bound.
                        runCatching {
                            provider.unbindAll()
                            provider.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture)
                        }
                    }
                }, Modifier.fillMaxSize())
            }
            // Only the newest frame gets the delete button over the preview.
            frames.lastOrNull()?.let { last ->
                IconButton(DeleteClickAction(onDelete, last), Modifier.align(Alignment.TopEnd),
                    content = ComposableSingletons.PhotoCaptureScreenKt.deleteFrameIcon)
            }
        }
        LazyRow(Modifier.padding(8.dp)) {
            val key = ThumbnailStripKey({ it!! }, frames)
            // Items are keyed through ThumbnailStripKey, with the index as the key when it gives
            // null.
            items(frames.size, key = { key(it) ?: it }, contentType = ThumbnailStripContentType(ThumbnailStripNullKey, frames)) { i ->
                with(ThumbnailStripItem(frames, filesDir, onDelete)) { Content(i) }
            }
        }
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // Enabled only while there are frames; the removal is confirmed in the dialog below.
            TextButton({ confirmDelete = true }, enabled = frames.isNotEmpty()) { Text("Удалить все", color = Color.White) }
            Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                IconButton({
                    // Taps while a capture is in flight are ignored.
                    if (isCapturing.value) return@IconButton
                    isCapturing.value = true
                    // Device degrees map to display rotation in the opposite direction: a device
                    // turned to 90 gives ROTATION_270 and 270 gives ROTATION_90. Any other value
                    // gives ROTATION_0.
                    imageCapture.targetRotation = when (rotation.degrees) { 90 -> Surface.ROTATION_270; 180 -> Surface.ROTATION_180; 270 -> Surface.ROTATION_90; else -> Surface.ROTATION_0 }
                    imageCapture.takePicture(ContextCompat.getMainExecutor(context), object : ImageCapture.OnImageCapturedCallback() {
                        override fun onCaptureSuccess(image: ImageProxy) {
                            // The bytes and rotation are copied out before close(), because the
                            // proxy's buffer cannot be used after it is released. Saving then runs
                            // on the IO dispatcher.
                            val buf = image.planes[0].buffer
                            val bytes = ByteArray(buf.remaining()).also { buf.get(it) }
                            val degrees = image.imageInfo.rotationDegrees
                            image.close()
                            container.applicationScope.launch(Dispatchers.IO) {
                                saveCapturedPhoto(filesDir, markId, bytes, degrees, frames, container.scanFeedback, isCapturing)
                            }
                        }

                        // Clears the guard so the shutter works again, and plays the failure cue.
                        override fun onError(exception: ImageCaptureException) {
                            isCapturing.value = false
                            container.scanFeedback.failure()
                        }
                    })
                }, content = ComposableSingletons.PhotoCaptureScreenKt.shutterFace)
            }
            TextButton(::close, content = ComposableSingletons.PhotoCaptureScreenKt.closeLabel)
        }
    }
    if (confirmDelete) AlertDialog(
        onDismissRequest = { confirmDelete = false },
        title = ComposableSingletons.PhotoCaptureScreenKt.deleteFramesTitle,
        confirmButton = {
            TextButton({
                confirmDelete = false
                // Snapshot first, then clear: the strip empties at once, and the files are deleted
                // in the background.
                val toDelete = frames.toList()
                frames.clear()
                container.applicationScope.launch { deleteTaggedPhotos(toDelete, filesDir) }
            }, content = ComposableSingletons.PhotoCaptureScreenKt.deleteLabel)
        },
        dismissButton = { TextButton({ confirmDelete = false }, content = ComposableSingletons.PhotoCaptureScreenKt.cancelLabel) },
    )
}
