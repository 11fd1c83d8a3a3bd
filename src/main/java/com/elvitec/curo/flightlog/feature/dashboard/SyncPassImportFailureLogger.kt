/*
 * Logs a file import that failed during a sync pass as a warning under the DjiFlightImport tag,
 * with the path and the throwable.
 */
package com.elvitec.curo.flightlog.feature.dashboard

import timber.log.Timber

internal class SyncPassImportFailureLogger : suspend (String, Throwable) -> Unit {

    override suspend fun invoke(path: String, error: Throwable) {
        val errorVal = error
        Timber.tag("DjiFlightImport").w(
            errorVal,
            "Import during sync failed path=%s",
            path,
        )
    }
}
