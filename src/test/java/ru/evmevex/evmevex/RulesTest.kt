/*
 * Checks the decision, parsing and export rules behind the app's jobs by calling each function
 * directly with hand-built entities, with no UI involved. Each expected value is fixed by the
 * arguments shown, so a changed rule fails here before any screen test. The fixture's container
 * supplies the trusted clock and the repositories that a hand-built SyncCoordinator needs. The
 * photo test writes real JPEG files into the app's files directory and decodes them again.
 */
package ru.evmevex.evmevex

import android.graphics.BitmapFactory
import android.view.OrientationEventListener
import androidx.compose.ui.graphics.Color
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import ru.evmevex.evmevex.data.PendingFrame
import ru.evmevex.evmevex.data.RefreshResult
import ru.evmevex.evmevex.data.SyncSource
import ru.evmevex.evmevex.data.api.dto.toDto
import ru.evmevex.evmevex.data.db.MarkEntity
import ru.evmevex.evmevex.data.db.MarkMemberSnapshot
import ru.evmevex.evmevex.data.db.MemberChipBindingEntity
import ru.evmevex.evmevex.data.db.MemberTagEntity
import ru.evmevex.evmevex.data.db.TagEntity
import ru.evmevex.evmevex.data.db.TrackPointEntity
import ru.evmevex.evmevex.data.db.UploadCounts
import ru.evmevex.evmevex.data.marks.PhotoStorage
import ru.evmevex.evmevex.data.track.buildGpx
import ru.evmevex.evmevex.data.track.filterPoints
import ru.evmevex.evmevex.data.track.sortedTrackPoints
import ru.evmevex.evmevex.ui.legend.CheckpointColor
import ru.evmevex.evmevex.ui.marks.MarkKind
import ru.evmevex.evmevex.ui.marks.marksToTiles
import ru.evmevex.evmevex.ui.marks.tileFill
import ru.evmevex.evmevex.ui.photo.bucketOrientationDegrees
import ru.evmevex.evmevex.data.foldPhotoFrameCounts
import ru.evmevex.evmevex.data.nfc.chipCodeFromHex
import ru.evmevex.evmevex.data.nfc.chipModelFromVersion
import ru.evmevex.evmevex.data.sync.SyncCoordinator
import ru.evmevex.evmevex.data.sync.combineRefreshResults
import ru.evmevex.evmevex.data.time.ClockStatus
import ru.evmevex.evmevex.ui.admin.ChipCheckResult
import ru.evmevex.evmevex.ui.admin.JudgeScanResult
import ru.evmevex.evmevex.ui.admin.changedNibbles
import ru.evmevex.evmevex.ui.admin.classifyChipCheck
import ru.evmevex.evmevex.ui.admin.MemberChipCheckResult
import ru.evmevex.evmevex.ui.admin.classifyJudgeScan
import ru.evmevex.evmevex.ui.admin.classifyMemberChipCheck
import ru.evmevex.evmevex.ui.team.BindOutcome
import ru.evmevex.evmevex.ui.team.SlotKey
import ru.evmevex.evmevex.ui.team.decideBind

/** The rules the jobs rest on. */
class RulesTest : AppFixture() {
    /**
     * Covers the four outcomes expected from decideBind. With no pool number the uid is NotInPool.
     * With number 5 and no binding it is ReadyToBind. With a binding, the outcome depends on
     * whether the binding's team and slot equal here, (101, 1).
     */
    @Test fun decideBindCoversPoolSlotAndOtherSlot() {
        val here = SlotKey(101, 1)
        assertEquals(BindOutcome.NotInPool, decideBind("A", null, null, here))
        assertEquals(BindOutcome.ReadyToBind(5), decideBind("A", 5, null, here))
        assertEquals(BindOutcome.AlreadyOnThisSlot(5), decideBind("A", 5, MemberChipBindingEntity(101, 1, "A", 5), here))
        // The binding sits on slot 2 of the same team, so AlreadyBound is expected to carry that
        // other slot along with the number.
        assertEquals(BindOutcome.AlreadyBound(SlotKey(101, 2), 5), decideBind("A", 5, MemberChipBindingEntity(101, 2, "A", 5), here))
    }

    @Test fun chipBraceletAndJudgeClassification() {
        val chipTag = TagEntity(7, "b", 799, "nfc", null, null)
        // With no TagEntity found and last argument 0, UnknownChip is expected. A TagEntity
        // pointing at 799 with last argument 1 is expected to give Inconsistent, which names 799.
        assertEquals(ChipCheckResult.UnknownChip("U", "b"), classifyChipCheck("U", "b", null, null, 0))
        assertEquals(ChipCheckResult.Inconsistent("U", "b", 799), classifyChipCheck("U", "b", chipTag, null, 1))
        // Compares position by position: index 2 differs (C against X) and index 4 exists only in
        // the first string, so {2, 4}. Index 3 matches, so it is not in the set.
        assertEquals(setOf(2, 4), changedNibbles("ABCDE", "ABXD"))
        assertEquals(emptySet<Int>(), changedNibbles("ABCD", null))
        val tag = MemberTagEntity(7, 1201, "A")
        // A found MemberTagEntity is expected to give Ok with its number 1201. Without one, the
        // boolean decides between KpChip (true) and Unregistered (false).
        assertEquals(MemberChipCheckResult.Ok("A", 1201), classifyMemberChipCheck("A", tag, false))
        assertEquals(MemberChipCheckResult.KpChip("B"), classifyMemberChipCheck("B", null, true))
        assertEquals(MemberChipCheckResult.Unregistered("B"), classifyMemberChipCheck("B", null, false))
        // Even with a known tag, a false last argument is expected to give PoolNotReady rather
        // than Recorded.
        assertEquals(JudgeScanResult.PoolNotReady("A"), classifyJudgeScan("A", tag, false, false))
        assertEquals(JudgeScanResult.Recorded(1201, "A"), classifyJudgeScan("A", tag, false, true))
        assertEquals(JudgeScanResult.KpChip("B"), classifyJudgeScan("B", null, true, true))
    }

    @Test fun chipCodesAndModels() {
        assertEquals(16, chipCodeFromHex(KP31).size)
        // Replacing the first two characters with non-hex ones must make chipCodeFromHex throw,
        // which runCatching turns into a failure.
        assertTrue(runCatching { chipCodeFromHex("zz" + KP31.drop(2)) }.isFailure)
        assertEquals("NTAG213", chipModelFromVersion(byteArrayOf(0, 4, 4, 2, 1, 0, 0x0F, 3)))
        // The same version bytes with only the second byte changed from 4 to 5 are expected to
        // give no model, that is null.
        assertNull(chipModelFromVersion(byteArrayOf(0, 5, 4, 2, 1, 0, 0x0F, 3)))
    }

    @Test fun markToDtoKeepsMembersInOrderAndLocationOnlyWithBothCoordinates() {
        val m = MarkEntity(
            "m", 7, 101, 701, 31, 3, "nfc", "c", "u", listOf(2, 9), listOf(MarkMemberSnapshot(2, "B", 1202)), 3, false,
            null, 1L, 2L, null, locLat = 56.0,
        )
        val dto = m.toDto()
        // present follows the member order listOf(2, 9). Member 2 takes 1202 from its snapshot,
        // and member 9, which has no snapshot, is expected to get 0.
        assertEquals(listOf(1202, 0), dto.present.map { it.number })
        // Only locLat is set, so no location is expected. The next line adds locLon and expects
        // the location with lat 56.0.
        assertNull(dto.location)
        assertEquals(56.0, m.copy(locLon = 37.0).toDto().location!!.lat, 0.0)
        // Two frames of mark "m", one flagged uploadedLocal, are expected to fold into
        // UploadCounts(2, 1, 0).
        assertEquals(UploadCounts(2, 1, 0), foldPhotoFrameCounts(listOf(PendingFrame("a", "m", 7, uploadedLocal = true), PendingFrame("b", "m", 7))))
    }

    @Test fun trustedClockFlagsSkewAndLocalPinExpires() {
        val clock = container.trustedClock
        clock.onServerTime(System.currentTimeMillis())
        assertEquals(ClockStatus.Ok, clock.status.value)
        // A server time 120 000 ms behind the device clock is expected to mark the clock Skewed.
        clock.onServerTime(System.currentTimeMillis() - 120_000)
        assertTrue(clock.status.value is ClockStatus.Skewed)

        // The lambda reads this var on each call, so reassigning now moves the coordinator's clock
        // without rebuilding it.
        var now = 1_000L
        val sync = SyncCoordinator(container.teamRepository, container.legendRepository, container.memberTagsRepository, container::api) { now }
        sync.pin = 7 to 2_000L
        assertEquals(SyncSource.Local, sync.sourceFor(7))
        assertEquals(SyncSource.Cloud, sync.sourceFor(8))
        // At exactly 2 000, the pin's end time, race 7 is expected to be back on Cloud, so the
        // local pin holds only while now is below it.
        now = 2_000L
        assertEquals(SyncSource.Cloud, sync.sourceFor(7))
        // For this list the HTTP error is expected to win over both Updated and Offline.
        assertEquals(RefreshResult.HttpError(500), combineRefreshResults(listOf(RefreshResult.Updated, RefreshResult.HttpError(500), RefreshResult.Offline)))
        runBlocking { assertEquals(RefreshResult.Skipped, combineRefreshResults(emptyList())) }
    }

    /**
     * Native graphics mode makes BitmapFactory decode real pixels, which the size check below
     * depends on.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun photoStorageMarkTilesAndOrientationBuckets() {
        val dir = ApplicationProvider.getApplicationContext<Kolco24App>().filesDir
        val rel = PhotoStorage.writeDownscaledJpeg(dir, "m", jpeg(3200, 1000), 90)!!
        val saved = File(dir, rel).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // The 3200 × 1000 source is expected to come back as 500 × 1600: sides swapped and each
        // halved.
        assertEquals(500 to 1600, saved.width to saved.height)
        // Bytes that are not an image are expected to give null instead of a relative path.
        assertNull(PhotoStorage.writeDownscaledJpeg(dir, "m", byteArrayOf(1, 2, 3), 0))

        // An unknown orientation keeps the current bucket, 180.
        assertEquals(180, bucketOrientationDegrees(OrientationEventListener.ORIENTATION_UNKNOWN, 180))
        // 44 stays at the current 90 while 34 switches to 0, so a reading near a boundary is
        // expected to keep the current bucket. The 359 case checks that it wraps to 0.
        assertEquals(90, bucketOrientationDegrees(44, 90))
        assertEquals(0, bucketOrientationDegrees(34, 90))
        assertEquals(90, bucketOrientationDegrees(56, 0))
        assertEquals(0, bucketOrientationDegrees(359, 270))

        val nfc = MarkEntity("a", 7, 101, 706, 90, 0, "nfc", "c", "u", listOf(1), emptyList(), 3, true, null, 1L, 2L, null)
        val photo = nfc.copy(id = "b", checkpointId = 799, method = "photo", photoPaths = listOf("photos/b/1.jpg"))
        // Tiles keep input order. Checkpoint 706 has a color in the map, while 799 has none and is
        // expected to get a null color.
        val (t1, t2) = marksToTiles(listOf(nfc, photo), mapOf(706 to "Yellow"), dir)
        assertEquals(MarkKind.NFC to CheckpointColor.Yellow, t1.kind to t1.color)
        assertEquals(Color.Black, tileFill(t1.color).text)
        assertEquals(MarkKind.PHOTO to null, t2.kind to t2.color)
        // Stored relative photo paths are expected to be resolved against dir.
        assertEquals(listOf(File(dir, "photos/b/1.jpg").path), t2.photoPaths)
        // A null color is expected to map to a fixed fallback fill.
        assertEquals(Color(0xFF9E9E9E), tileFill(t2.color).fill)
    }

    @Test fun trackExportDropsInaccurateFixesAndOrdersAcrossAReboot() {
        // Every point gets time 86 400 000 ms, which the GPX below expects as
        // 1970-01-02T00:00:00Z. Only accuracy, boot and elapsed vary between points.
        fun p(id: String, acc: Float, boot: Int?, elapsed: Long) =
            TrackPointEntity(id, 101, 7, "s", 56.0, 37.0, acc, null, null, 0L, 0L, 86_400_000L, boot, elapsed)
        val points = listOf(p("b2", 5f, 2, 10), p("b1late", 5f, 1, 900), p("rough", 80f, 1, 5), p("b1", 5f, 1, 100), p("none", 5f, null, 999))
        // "rough" (accuracy 80) is expected to be dropped. The point with null boot comes first,
        // then boot 1 by elapsed (100, 900), then boot 2, even though b2's elapsed of 10 is the
        // smallest. Elapsed therefore orders points only within one boot.
        assertEquals(listOf("none", "b1", "b1late", "b2"), sortedTrackPoints(filterPoints(points)).map { it.id })
        val gpx = buildGpx(listOf(p("x", 5f, 1, 1)), "Лоси <&>")
        // The team name's <, & and > must be escaped as XML entities in the track name.
        assertTrue(gpx.contains("<name>Лоси &lt;&amp;&gt;</name>"))
        assertTrue(gpx.contains("<trkpt lat=\"56.0\" lon=\"37.0\"><time>1970-01-02T00:00:00Z</time></trkpt>"))
    }
}
