/*
 * Logs one failed DJI flight log import as a warning under the DjiFlightImport tag, with the file
 * path and the throwable.
 */
package com.elvitec.curo.flightlog.feature.dashboard

import timber.log.Timber

internal class ImportDjiFlightLogsFailureLogger : suspend (String, Throwable) -> Unit {
    override suspend fun invoke(path: String, error: Throwable) {
        val errorVal = error
        Timber.tag("DjiFlightImport").w(errorVal, "Import failed path=%s", path)
    }
}
