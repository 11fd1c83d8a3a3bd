/*
 * Reads a frames JSON file and summarizes it for the flight list, returning null if reading or
 * summarizing throws.
 */
package com.elvitec.curo.flightlog.infrastructure.flightlog

import java.io.File

internal suspend fun summarizeFramesJson(
    jf: File,
    impl: FlightLogParseCacheRepositoryImpl
): FlightListParseSummary? {
    return runCatching {
        impl.extractListSummaryFromFramesJson(jf.readText(Charsets.UTF_8))
    }.getOrNull()
}
