package com.elvitec.curo.flightlog.feature.dashboard

import android.content.Context
import androidx.lifecycle.ViewModel
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.domain.flightlog.AppSyncPostResult
import com.elvitec.curo.flightlog.domain.flightlog.S3ContentLengthMismatch
import com.elvitec.curo.flightlog.domain.model.FlightLogStatus
import com.elvitec.curo.flightlog.domain.model.ParsedFlightLogCache
import com.elvitec.curo.flightlog.domain.repo.FlightLogRepository
import com.elvitec.curo.flightlog.domain.usecase.EnsureValidAuthSessionUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import timber.log.Timber

@HiltViewModel
class DashboardViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val flightLogRepository: FlightLogRepository,
    private val ensureValidAuthSessionUseCase: EnsureValidAuthSessionUseCase,
) : ViewModel() {
    companion object {
        private const val MAX_UPLOAD_RETRY_ATTEMPTS = 3
    }

    private suspend fun performUploadWithRetries(
        logId: String,
        cached: ParsedFlightLogCache,
        onProgress: (Float) -> Unit,
        onWaitingNetwork: (() -> Unit)?,
        onNetworkRestored: (() -> Unit)?,
    ): SyncAttemptOutcome {
        // Read before the status is set to UPLOADING, so the logs show the state the upload
        // started from.
        val beforeAttempt = flightLogRepository.getFlightLogById(logId)
        val uploadPrevStatusAtStart = beforeAttempt?.status
        val uploadPrevErrorAtStart = beforeAttempt?.syncErrorMessage
        val uploadBasenameAtStart = beforeAttempt?.filePath?.let { File(it).name }
        Timber.tag("EllipsoidHae").i(
            "upload start logId=%s previousStatus=%s previousError=%s file=%s",
            logId,
            uploadPrevStatusAtStart,
            uploadPrevErrorAtStart,
            uploadBasenameAtStart,
        )
        // Set once before the loop; it stays UPLOADING across retries until a branch marks
        // UPLOADED.
        flightLogRepository.markStatus(logId, FlightLogStatus.UPLOADING)

        // Up to 3 attempts: auth failure, unexpected timeout, or network/transient sync errors.
        repeat(MAX_UPLOAD_RETRY_ATTEMPTS) { attemptIndex ->
            val attempt = attemptIndex + 1
            // Checked before every attempt; an expired session ends the upload with no further
            // attempts.
            if (!ensureValidAuthSessionUseCase()) {
                return SyncAttemptOutcome.Failure(
                    appContext.getString(R.string.notification_sync_session_expired_subtitle),
                )
            }

            // Receives the server result even if the attempt is cancelled or times out afterwards.
            val captureFromAttempt = AtomicReference<AppSyncPostResult?>(null)
            // runCatching also catches the TimeoutCancellationException thrown by withTimeout, so
            // a timeout arrives in onFailure.
            val attemptOutcome = runCatching {
                // The budget is per attempt, so three attempts can take about 270 seconds, not
                // counting waits for the network.
                val uploadTimeout = 90.seconds
                withTimeout(uploadTimeout) {
                    syncLocalTxtFile(logId, cached, onProgress, captureFromAttempt)
                }
            }

            attemptOutcome.fold(
                onSuccess = { result ->
                    when (result) {
                        AppSyncPostResult.Success -> {
                            Timber.tag("EllipsoidHae").i(
                                "upload success logId=%s previousStatus=%s result=%s",
                                logId,
                                uploadPrevStatusAtStart,
                                result,
                            )
                            return SyncAttemptOutcome.Success
                        }
                        AppSyncPostResult.AlreadySynced -> {
                            Timber.tag("EllipsoidHae").i(
                                "upload already-synced logId=%s previousStatus=%s",
                                logId,
                                uploadPrevStatusAtStart,
                            )
                            return SyncAttemptOutcome.AlreadySynced
                        }
                        is AppSyncPostResult.Failure -> {
                            val httpCode = result.httpCode
                            // For example, message "conflict" with code 409 gives "conflict
                            // (http=409)".
                            val detail = "${result.message} (http=$httpCode)"
                            val alreadySynced =
                                httpCode == 409 ||
                                    isAlreadySyncedFailureDetail(detail)
                            if (alreadySynced) {
                                // The sync call reported failure, so UPLOADED is written here
                                // directly.
                                flightLogRepository.markStatus(logId, FlightLogStatus.UPLOADED)
                                Timber.tag("EllipsoidHae").i(
                                    "upload treated as already-synced logId=%s http=%s detail=%s",
                                    logId,
                                    httpCode,
                                    detail,
                                )
                                return SyncAttemptOutcome.AlreadySynced
                            }
                            Timber.tag("FlightSync").e("Sync HTTP failure logId=%s (attempt %d): %s", logId, attempt, detail)
                            if (result.isAuthRelated()) {
                                // An auth failure is retried only while attempts remain; on the
                                // last attempt it returns Failure(detail) below.
                                if (attempt < MAX_UPLOAD_RETRY_ATTEMPTS) {
                                    Timber.tag("FlightSync").w("Auth failure logId=%s (attempt %d) — refreshing token", logId, attempt)
                                    // Refreshes the session now; the check at the start of the
                                    // next attempt runs again.
                                    val recovered = ensureValidAuthSessionUseCase()
                                    if (!recovered) {
                                        return SyncAttemptOutcome.Failure(
                                            appContext.getString(R.string.notification_sync_session_expired_subtitle),
                                        )
                                    }
                                    // Ends this attempt only; repeat moves on to the next one.
                                    return@repeat
                                }
                            }
                            return SyncAttemptOutcome.Failure(detail)
                        }
                    }
                },
                onFailure = { exception ->
                    val recoveredFromTimeout = captureFromAttempt.get()
                    if (recoveredFromTimeout != null) {
                        // If the server answered before the timeout or cancel, that answer wins,
                        // so an upload the server already accepted is not sent again.
                        when (recoveredFromTimeout) {
                            AppSyncPostResult.Success -> {
                                flightLogRepository.markStatus(logId, FlightLogStatus.UPLOADED)
                                return SyncAttemptOutcome.Success
                            }
                            AppSyncPostResult.AlreadySynced -> {
                                flightLogRepository.markStatus(logId, FlightLogStatus.UPLOADED)
                                Timber.tag("FlightSync").i(
                                    "Recovered AlreadySynced after cancel/timeout logId=%s attempt=%d",
                                    logId,
                                    attempt,
                                )
                                return SyncAttemptOutcome.AlreadySynced
                            }
                            is AppSyncPostResult.Failure -> {
                                // Other captured failures fall through to the exception handling
                                // below.
                                if (recoveredFromTimeout.httpCode == 409 ||
                                    isAlreadySyncedFailureDetail(recoveredFromTimeout.message)
                                ) {
                                    flightLogRepository.markStatus(logId, FlightLogStatus.UPLOADED)
                                    return SyncAttemptOutcome.AlreadySynced
                                }
                            }
                        }
                    }
                    if (exception is CancellationException &&
                        exception !is TimeoutCancellationException
                    ) {
                        // A result captured before cancellation has already been handled above;
                        // any other cancellation is rethrown so the caller's scope can still
                        // cancel. TimeoutCancellationException is a CancellationException
                        // subclass, so it must be excluded here to be retried.
                        throw exception
                    }
                    val shouldRetry = isNetworkRelated(exception) ||
                        (exception is TimeoutCancellationException) ||
                        isEllipsoidRefusePublish(exception) ||
                        S3ContentLengthMismatch.matches(exception.message)
                    if (shouldRetry && attempt != MAX_UPLOAD_RETRY_ATTEMPTS) {
                        Timber.tag("FlightSync").d("Retry sync logId=%s (attempt %d)", logId, attempt)
                        onWaitingNetwork?.invoke()
                        // Waits for connectivity before the next attempt, even when the cause was
                        // a timeout or a refused publish.
                        awaitNetworkConnected()
                        onNetworkRestored?.invoke()
                        // Ends this attempt only; repeat then starts the next one.
                        return@fold
                    }

                    val detail = exception.message?.takeIf { msg -> msg.isNotBlank() } ?: "Sync failed"
                    if (detail.contains("ellipsoid height offset unavailable")) {
                        Timber.tag("EllipsoidHae").w(
                            exception,
                            "HIT ellipsoid refuse-publish logId=%s previousStatus=%s attempt=%d",
                            logId,
                            uploadPrevStatusAtStart,
                            attempt,
                        )
                    }
                    if (isAlreadySyncedFailureDetail(detail)) {
                        flightLogRepository.markStatus(logId, FlightLogStatus.UPLOADED)
                        return SyncAttemptOutcome.AlreadySynced
                    }
                    Timber.tag("FlightSync").e(exception, "Sync failed logId=%s (attempt %d)", logId, attempt)
                    return SyncAttemptOutcome.Failure(detail)
                },
            )
        }

        return SyncAttemptOutcome.Failure("Sync failed after $MAX_UPLOAD_RETRY_ATTEMPTS attempts")
    }

}
