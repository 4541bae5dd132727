package ru.evmevex.evmevex

import android.util.Log
import androidx.compose.runtime.MutableState
import ru.evmevex.evmevex.data.MarkRepository
import ru.evmevex.evmevex.data.db.CheckpointEntity
import ru.evmevex.evmevex.data.time.TimeSample

// Commits a photo capture.
//
// attach=true: the staged photos are attached to the existing mark; no
// location is recorded.
// attach=false: a new photo mark is created at `firstSample`, then the current
// location is attached to it. If the race/team or the checkpoint is missing,
// the error is logged and the captured frames are left orphaned.
internal suspend fun commitPhotoCapture(
    attach: Boolean,
    markRepo: MarkRepository,
    activePhotoMarkId: String,
    paths: List<String>,
    firstSample: TimeSample,
    raceId: Int?,
    teamId: Int?,
    photoCp: CheckpointEntity?,
    rosterSize: Int,
    container: AppContainer,
    photoCaptureCheckpointId: MutableState<Int>,
) {
    // Attaching reuses the existing mark, so the race, team and checkpoint checks below are
    // skipped on this path.
    if (attach) {
        markRepo.attachPhotos(activePhotoMarkId, paths, firstSample.wallMs)
        return
    }
    // Both ids are required to create the mark; the staged paths are not deleted or retried here.
    if (raceId == null || teamId == null) {
        Log.e("PhotoCapture", "raceId/teamId null at commit for id=$activePhotoMarkId — frames orphaned")
        return
    }
    if (photoCp == null) {
        Log.e("PhotoCapture", "photoCp null at commit for id=$activePhotoMarkId checkpointId=${photoCaptureCheckpointId.value} — frames orphaned")
        return
    }
    // The mark must exist before the location is attached, so creation precedes the location
    // lookup.
    markRepo.createPhotoMark(
        activePhotoMarkId, photoCp, raceId, teamId, paths, rosterSize,
        firstSample,
    )
    // The fix is read after the mark is saved, so a slow location lookup never delays storing the
    // photos.
    val fix = container.currentLocationProvider.current()
    markRepo.attachLocation(activePhotoMarkId, fix)
}
