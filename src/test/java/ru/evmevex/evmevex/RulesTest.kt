package ru.evmevex.evmevex

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.evmevex.evmevex.data.PendingFrame
import ru.evmevex.evmevex.data.RefreshResult
import ru.evmevex.evmevex.data.SyncSource
import ru.evmevex.evmevex.data.api.dto.toDto
import ru.evmevex.evmevex.data.db.MarkEntity
import ru.evmevex.evmevex.data.db.MarkMemberSnapshot
import ru.evmevex.evmevex.data.db.MemberChipBindingEntity
import ru.evmevex.evmevex.data.db.MemberTagEntity
import ru.evmevex.evmevex.data.db.UploadCounts
import ru.evmevex.evmevex.data.foldPhotoFrameCounts
import ru.evmevex.evmevex.data.nfc.chipCodeFromHex
import ru.evmevex.evmevex.data.nfc.chipModelFromVersion
import ru.evmevex.evmevex.data.sync.SyncCoordinator
import ru.evmevex.evmevex.data.sync.combineRefreshResults
import ru.evmevex.evmevex.data.time.ClockStatus
import ru.evmevex.evmevex.ui.admin.JudgeScanResult
import ru.evmevex.evmevex.ui.admin.MemberChipCheckResult
import ru.evmevex.evmevex.ui.admin.classifyJudgeScan
import ru.evmevex.evmevex.ui.admin.classifyMemberChipCheck
import ru.evmevex.evmevex.ui.team.BindOutcome
import ru.evmevex.evmevex.ui.team.SlotKey
import ru.evmevex.evmevex.ui.team.decideBind

/** The rules the jobs rest on. */
class RulesTest : AppFixture() {
    @Test fun decideBindCoversPoolSlotAndOtherSlot() {
        val here = SlotKey(101, 1)
        assertEquals(BindOutcome.NotInPool, decideBind("A", null, null, here))
        assertEquals(BindOutcome.ReadyToBind(5), decideBind("A", 5, null, here))
        assertEquals(BindOutcome.AlreadyOnThisSlot(5), decideBind("A", 5, MemberChipBindingEntity(101, 1, "A", 5), here))
        assertEquals(BindOutcome.AlreadyBound(SlotKey(101, 2), 5), decideBind("A", 5, MemberChipBindingEntity(101, 2, "A", 5), here))
    }

    @Test fun braceletAndJudgeClassification() {
        val tag = MemberTagEntity(7, 1201, "A")
        assertEquals(MemberChipCheckResult.Ok("A", 1201), classifyMemberChipCheck("A", tag, false))
        assertEquals(MemberChipCheckResult.KpChip("B"), classifyMemberChipCheck("B", null, true))
        assertEquals(MemberChipCheckResult.Unregistered("B"), classifyMemberChipCheck("B", null, false))
        assertEquals(JudgeScanResult.PoolNotReady("A"), classifyJudgeScan("A", tag, false, false))
        assertEquals(JudgeScanResult.Recorded(1201, "A"), classifyJudgeScan("A", tag, false, true))
        assertEquals(JudgeScanResult.KpChip("B"), classifyJudgeScan("B", null, true, true))
    }

    @Test fun chipCodesAndModels() {
        assertEquals(16, chipCodeFromHex(KP31).size)
        assertTrue(runCatching { chipCodeFromHex("zz" + KP31.drop(2)) }.isFailure)
        assertEquals("NTAG213", chipModelFromVersion(byteArrayOf(0, 4, 4, 2, 1, 0, 0x0F, 3)))
        assertNull(chipModelFromVersion(byteArrayOf(0, 5, 4, 2, 1, 0, 0x0F, 3)))
    }

    @Test fun markToDtoKeepsMembersInOrderAndLocationOnlyWithBothCoordinates() {
        val m = MarkEntity(
            "m", 7, 101, 701, 31, 3, "nfc", "c", "u", listOf(2, 9), listOf(MarkMemberSnapshot(2, "B", 1202)), 3, false,
            null, 1L, 2L, null, locLat = 56.0,
        )
        val dto = m.toDto()
        assertEquals(listOf(1202, 0), dto.present.map { it.number })
        assertNull(dto.location)
        assertEquals(56.0, m.copy(locLon = 37.0).toDto().location!!.lat, 0.0)
        assertEquals(UploadCounts(2, 1, 0), foldPhotoFrameCounts(listOf(PendingFrame("a", "m", 7, uploadedLocal = true), PendingFrame("b", "m", 7))))
    }

    @Test fun trustedClockFlagsSkewAndLocalPinExpires() {
        val clock = container.trustedClock
        clock.onServerTime(System.currentTimeMillis())
        assertEquals(ClockStatus.Ok, clock.status.value)
        clock.onServerTime(System.currentTimeMillis() - 120_000)
        assertTrue(clock.status.value is ClockStatus.Skewed)

        var now = 1_000L
        val sync = SyncCoordinator(container.teamRepository, container.legendRepository, container.memberTagsRepository, container::api) { now }
        sync.pin = 7 to 2_000L
        assertEquals(SyncSource.Local, sync.sourceFor(7))
        assertEquals(SyncSource.Cloud, sync.sourceFor(8))
        now = 2_000L
        assertEquals(SyncSource.Cloud, sync.sourceFor(7))
        assertEquals(RefreshResult.HttpError(500), combineRefreshResults(listOf(RefreshResult.Updated, RefreshResult.HttpError(500), RefreshResult.Offline)))
        runBlocking { assertEquals(RefreshResult.Skipped, combineRefreshResults(emptyList())) }
    }
}
