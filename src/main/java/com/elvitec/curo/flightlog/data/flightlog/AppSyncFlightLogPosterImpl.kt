/*
 * Adapter that exposes FlightLogsUploadService.createFlightLog through the AppSyncFlightLogPoster
 * interface. It passes the payload and token through unchanged and returns the service's
 * classified result.
 */
package com.elvitec.curo.flightlog.data.flightlog

import com.elvitec.curo.flightlog.domain.flightlog.AppSyncFlightLogPoster
import com.elvitec.curo.flightlog.domain.flightlog.AppSyncPostResult
import javax.inject.Inject
import javax.inject.Singleton

/** [FlightLogsUploadService.createFlightLog] wrapper for DI. */
@Singleton
class AppSyncFlightLogPosterImpl @Inject constructor(
    private val flightLogsUploadService: FlightLogsUploadService,
) : AppSyncFlightLogPoster {
    override suspend fun postFlightLog(payload: Map<String, Any?>, bearerToken: String?): AppSyncPostResult =
        flightLogsUploadService.createFlightLog(payload, bearerToken)
}
