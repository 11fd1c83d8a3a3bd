/*
 * Counts DJI flight record files, giving the total and how many have a date, parsed from the file
 * name, equal to the given day, which defaults to today.
 */
package com.elvitec.curo.flightlog.domain.usecase

import com.elvitec.curo.flightlog.domain.dji.DjiPilot2FlightRecordPaths
import com.elvitec.curo.flightlog.domain.model.DjiFlightRecordStats
import com.elvitec.curo.flightlog.domain.repo.DjiFlightRecordScannerPort
import com.elvitec.curo.flightlog.domain.repo.DjiFlightRecordStorageAccessPort

import java.time.LocalDate

import javax.inject.Inject

class ScanDjiFlightRecordStatsUseCase @Inject constructor(
    private val storageAccess: DjiFlightRecordStorageAccessPort,
    private val scanner: DjiFlightRecordScannerPort,
) {
    suspend operator fun invoke(
        date: LocalDate = LocalDate.now(),
    ): DjiFlightRecordStats? {
        // Without all-files access the result is null, so callers can tell that nothing could be
        // scanned apart from an empty folder.
        if (!storageAccess.hasAllFilesAccess()) return null
        val files = scanner.listFlightRecordFiles()
        if (files.isEmpty()) return DjiFlightRecordStats(0, 0)

        return DjiFlightRecordStats(
            totalFiles = files.size,
            flightsToday = files.count { file ->
                DjiPilot2FlightRecordPaths.flightLocalDateFromFileName(file.fileName) == date
            },
        )
    }
}
