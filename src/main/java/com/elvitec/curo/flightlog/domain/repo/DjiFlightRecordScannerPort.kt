/*
 * Suspending port that resolves one or several flight record directories, lists record files and
 * reads one file's metadata, which may be null.
 */
package com.elvitec.curo.flightlog.domain.repo

import com.elvitec.curo.flightlog.domain.model.DjiFlightRecordFile

interface DjiFlightRecordScannerPort {
    suspend fun resolveFlightRecordDirectory(): String?
    suspend fun resolveFlightRecordDirectories(): List<String>
    suspend fun listFlightRecordFiles(): List<DjiFlightRecordFile>
    suspend fun readFileMetadata(absolutePath: String): DjiFlightRecordFile?
}
