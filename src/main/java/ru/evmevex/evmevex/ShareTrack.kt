/*
 * Exports one team's recorded track as a GPX file and opens the system share sheet. It reads a
 * single snapshot of the track flow, keeps only that team's filtered and sorted points, writes the
 * GPX into the cache tracks folder and shares it through a FileProvider content URI.
 */
package ru.evmevex.evmevex

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import ru.evmevex.evmevex.data.db.TeamEntity
import ru.evmevex.evmevex.data.track.TrackRepository
import ru.evmevex.evmevex.data.track.buildGpx
import ru.evmevex.evmevex.data.track.filterPoints
import ru.evmevex.evmevex.data.track.sortedTrackPoints

suspend fun shareTrack(
    trackRepo: TrackRepository,
    tid: Int?,
    rid: Int?,
    teamForTab: TeamEntity?,
    label: String,
    context: Context,
    fileName: String,
) {
    // first() takes one snapshot instead of following later updates.
    val all = trackRepo.observeTrack(tid, rid).first()
    // Points from other teams are dropped even if the repository returned them.
    val points = sortedTrackPoints(filterPoints(all.filter { it.teamId == tid }))
    if (points.isEmpty()) {
        withContext(Dispatchers.Main) { shareTrackEmptyToast(context) }
        return
    }
    val trackName = teamForTab?.teamname ?: "Команда $label"
    val gpx = buildGpx(points, trackName)
    // An existing file with the same name is overwritten.
    val file = File(File(context.cacheDir, "tracks").apply { mkdirs() }, fileName)
    withContext(Dispatchers.IO) { file.writeText(gpx) }
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    val share = Intent(Intent.ACTION_SEND).apply {
        type = "application/gpx+xml"
        putExtra(Intent.EXTRA_STREAM, uri)
        putExtra(Intent.EXTRA_TITLE, fileName)
        putExtra(Intent.EXTRA_SUBJECT, fileName)
        // Lets the receiving app read the content URI.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    withContext(Dispatchers.Main) {
        context.startActivity(Intent.createChooser(share, "Поделиться GPX"))
    }
}
