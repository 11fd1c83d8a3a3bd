/*
 * Checks how DjiPilot2FlightRecordPaths reads a flight's date and instant from a record file name.
 * The zone is UTC, so each expected instant equals the local time. A dashed date with a bracketed
 * time gives both the date and the time. A compact date, a missing time or an impossible time
 * falls back to midnight of that date. An impossible date, or a name without the pattern, gives
 * null.
 */
package com.elvitec.curo.flightlog.domain.dji

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DjiPilot2FlightRecordPathsTest {
    private val utc = ZoneOffset.UTC

    @Test
    fun flightRecordFileNameGivesItsDateAndTime() {
        val name = "DJIFlightRecord_2024-05-17_[14-03-27].txt"
        assertEquals(LocalDate.of(2024, 5, 17), DjiPilot2FlightRecordPaths.flightLocalDateFromFileName(name))
        assertEquals(
            LocalDateTime.of(2024, 5, 17, 14, 3, 27).toInstant(utc),
            DjiPilot2FlightRecordPaths.flightInstantFromFileName(name, utc),
        )
    }

    @Test
    fun compactDateAndMissingTimeFallBackToMidnightAndOtherNamesGiveNothing() {
        assertEquals(
            LocalDateTime.of(2023, 12, 1, 0, 0).toInstant(utc),
            DjiPilot2FlightRecordPaths.flightInstantFromFileName("DJIFlightRecord_20231201.txt", utc),
        )
        // An impossible time in the brackets keeps the date and falls back to midnight.
        assertEquals(
            LocalDateTime.of(2024, 5, 17, 0, 0).toInstant(utc),
            DjiPilot2FlightRecordPaths.flightInstantFromFileName("DJIFlightRecord_2024-05-17_[25-61-00].txt", utc),
        )
        // Month 13 makes the date invalid, so the result is null even though the time part is
        // valid; there is no midnight fallback here.
        assertNull(DjiPilot2FlightRecordPaths.flightInstantFromFileName("DJIFlightRecord_2024-13-40_[10-00-00].txt", utc))
        assertNull(DjiPilot2FlightRecordPaths.flightLocalDateFromFileName("notes.txt"))
    }
}
