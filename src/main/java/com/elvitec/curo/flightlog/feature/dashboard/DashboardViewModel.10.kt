package com.elvitec.curo.flightlog.feature.dashboard

import androidx.lifecycle.ViewModel
import com.elvitec.curo.flightlog.domain.flightlog.AppSyncPostResult
import com.elvitec.curo.flightlog.domain.model.FlightLogStatus
import com.elvitec.curo.flightlog.domain.model.ParsedFlightLogCache
import com.elvitec.curo.flightlog.domain.repo.FlightLogRepository
import java.io.File
import java.util.concurrent.atomic.AtomicReference

class DashboardViewModel(
    private val flightLogRepository: FlightLogRepository,
) : ViewModel() {

    /**
     * Syncs a local text flight log: uploads the parsed log, reports the outcome to an
     * optional capture slot, and marks the log as uploaded when the upload succeeded or
     * was already synced.
     */
    private suspend fun syncLocalTxtFile(
        recentLogId: String,
        cached: ParsedFlightLogCache,
        onProgress: ((Float) -> Unit)? = null,
        captureResult: AtomicReference<AppSyncPostResult>? = null,
    ): AppSyncPostResult {
        // Only the last path segment is passed on, never the directory.
        val originalName = File(cached.sourcePath).name
        val uploadResult = uploadParsedLogToBackend(recentLogId, originalName, cached, onProgress)
        // Set before the status update, so the slot holds the upload outcome even if marking the
        // log throws.
        captureResult?.set(uploadResult)
        when (uploadResult) {
            // An already-synced log is also marked uploaded; a failure leaves its status
            // unchanged.
            AppSyncPostResult.Success, AppSyncPostResult.AlreadySynced -> {
                flightLogRepository.markStatus(recentLogId, FlightLogStatus.UPLOADED)
            }
            is AppSyncPostResult.Failure -> Unit
        }
        return uploadResult
    }
}
