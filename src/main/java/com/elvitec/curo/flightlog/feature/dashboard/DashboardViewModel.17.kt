package com.elvitec.curo.flightlog.feature.dashboard

import android.content.Context
import androidx.lifecycle.ViewModel
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.domain.auth.PilotUploadTokenProvider
import com.elvitec.curo.flightlog.domain.flightlog.AppSyncPostResult
import com.elvitec.curo.flightlog.domain.model.AssignedPilot
import com.elvitec.curo.flightlog.domain.model.FlightLogItem
import com.elvitec.curo.flightlog.domain.model.ParsedFlightLogCache
import com.elvitec.curo.flightlog.domain.model.displayEmailOrNull
import com.elvitec.curo.flightlog.domain.repo.FlightLogParseCacheRepository
import com.elvitec.curo.flightlog.domain.repo.FlightLogRepository
import com.elvitec.curo.flightlog.domain.repo.IdentityRepository
import com.elvitec.curo.flightlog.domain.repo.LoginSessionRepository
import com.elvitec.curo.flightlog.domain.usecase.SyncParsedFlightLogInput
import com.elvitec.curo.flightlog.domain.usecase.SyncParsedFlightLogToBackendUseCase
import kotlinx.coroutines.flow.first
import timber.log.Timber
import java.io.File
import java.io.IOException
import java.net.SocketException

class DashboardViewModel(
    private val flightLogRepository: FlightLogRepository,
    private val identityRepository: IdentityRepository,
    private val loginSessionRepository: LoginSessionRepository,
    private val parseCacheRepository: FlightLogParseCacheRepository,
    private val syncParsedFlightLogToBackendUseCase: SyncParsedFlightLogToBackendUseCase,
    private val pilotUploadTokenProvider: PilotUploadTokenProvider,
    private val appContext: Context
) : ViewModel() {
    /**
     * Uploads the cached parsed frames for one log. Failures are logged and returned, never thrown
     * from here.
     */
    private suspend fun uploadParsedLogToBackend(
        recentLogId: String,
        originalName: String,
        cache: ParsedFlightLogCache,
        onChunkProgress: ((Float) -> Unit)? = null
    ): AppSyncPostResult {
        val framesJson = parseCacheRepository.loadFramesJson(cache)
        val logItem = flightLogRepository.getFlightLogById(recentLogId)
        val pilotResolved = resolvePilotForSync(logItem)
        // A per-pilot token is fetched only for a matched pilot; otherwise the use case gets null.
        val accessToken = if (pilotResolved.matchedPilotAtFlightStart) {
            pilotUploadTokenProvider.refreshedAccessToken(pilotResolved.assigned.id)
        } else null
        // Only a pilot matched at flight start must upload with their own token.
        if (pilotResolved.matchedPilotAtFlightStart && accessToken.isNullOrBlank()) {
            val who = pilotResolved.assigned.displayName.ifBlank { pilotResolved.assigned.id }
            // httpCode 0 marks a failure raised before any request is made.
            return AppSyncPostResult.Failure(
                message = appContext.getString(R.string.sync_error_missing_pilot_token, who),
                httpCode = 0
            )
        }
        // Null when no start time was recorded for this log.
        val startMs = parseCacheRepository.startEpochMsByLogId.value[recentLogId]
        return syncParsedFlightLogToBackendUseCase(
            SyncParsedFlightLogInput(
                framesJson,
                cache.contentFingerprint,
                startMs,
                File(appContext.filesDir, "exports").absolutePath,
                logItem?.filePath ?: "",
                pilotResolved.assigned.displayName,
                pilotResolved.assigned.email,
                originalName,
                accessToken
            ),
            onChunkProgress
        ).also { result ->
            when (result) {
                // Only failures are logged.
                AppSyncPostResult.Success, AppSyncPostResult.AlreadySynced -> Unit
                is AppSyncPostResult.Failure -> {
                    Timber.tag("AppSync").e(
                        "uploadParsedLogToBackend failed logId=%s http=%s message=%s",
                        recentLogId,
                        result.httpCode,
                        result.message
                    )
                }
            }
        }
    }

    private suspend fun resolvePilotForSync(log: FlightLogItem?): PilotSyncTarget {
        // A pilot already stored on the log wins over session lookup. A blank name falls back to
        // the id, and a blank email becomes null.
        if (log != null && !log.pilotId.isBlank()) {
            return PilotSyncTarget(
                assigned = AssignedPilot(
                    id = log.pilotId,
                    displayName = log.pilotName.ifBlank { log.pilotId },
                    email = log.pilotEmail.takeIf { it.isNotBlank() }
                ),
                matchedPilotAtFlightStart = true
            )
        }

        // Reference time for the pilot lookup: parse start first, then detection time, then the
        // current time when the log is missing or has neither.
        val recordingReference = log?.parseStartEpochMs
            ?: log?.detectedAt?.toEpochMilli()
            ?: System.currentTimeMillis()
        val assigned = loginSessionRepository.resolveAssignedPilot(recordingReference)
        if (assigned != null) {
            persistAssignedPilot(log, assigned)
            return PilotSyncTarget(assigned = assigned, matchedPilotAtFlightStart = true)
        }

        // Takes only the current identity value. A null identity gives blank id and name.
        val currentIdentity = identityRepository.observeIdentity().first()
        val fallback = AssignedPilot(
            id = currentIdentity?.id.orEmpty(),
            displayName = currentIdentity?.name.orEmpty(),
            email = currentIdentity?.displayEmailOrNull
        )
        // A blank fallback id is never stored on the log. The upload still goes ahead without a
        // pilot token, because matchedPilotAtFlightStart is false.
        if (fallback.id.isNotBlank()) {
            persistAssignedPilot(log, fallback)
        }
        return PilotSyncTarget(assigned = fallback, matchedPilotAtFlightStart = false)
    }

    private suspend fun persistAssignedPilot(log: FlightLogItem?, assigned: AssignedPilot) {
        if (log == null || assigned.id.isBlank()) return
        // Skips the write when nothing changed. Stored email is a plain string, so a null email
        // compares as "".
        if (
            log.pilotId == assigned.id &&
            log.pilotName == assigned.displayName &&
            log.pilotEmail == (assigned.email.orEmpty())
        ) {
            return
        }
        flightLogRepository.upsertDetectedLog(
            log.copy(
                pilotId = assigned.id,
                pilotName = assigned.displayName,
                pilotEmail = assigned.email.orEmpty()
            )
        )
    }

    private fun isNetworkRelated(t: Throwable): Boolean {
        // Walks the whole cause chain, so a wrapped I/O error still counts.
        val network = generateSequence(t) { it.cause }.any {
            it is IOException || it is SocketException
        }
        return network
    }

    /**
     * True when any throwable in the cause chain reports that the ellipsoid height
     * offset is unavailable.
     */
    private fun isEllipsoidRefusePublish(t: Throwable): Boolean {
        // Exact, case-sensitive substring match. A null message never matches.
        val hit = generateSequence(t) { it.cause }.any { cause ->
            (cause.message ?: "").contains("ellipsoid height offset unavailable", ignoreCase = false)
        }
        return hit
    }
}
