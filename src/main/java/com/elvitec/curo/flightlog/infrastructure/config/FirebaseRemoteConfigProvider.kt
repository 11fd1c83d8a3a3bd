/*
 * Wraps Firebase Remote Config to fetch and activate app settings, mainly the S3 upload
 * credentials and the app update and maintenance values, and reads them back as trimmed strings or
 * booleans on each call. fetchAndActivate runs under fetchMutex: it sets defaults, fetches with a
 * one-hour minimum interval, and forces a zero-interval fetch when the S3 keys are still blank. It
 * then completes firstFetchDone with true on success or false on an exception.
 * ensureS3UploadConfigured waits on that deferred up to a timeout and may try one more forced
 * refresh under the same mutex before it returns Ready or Unavailable with a reason. Waiters only
 * get a result other than TimedOut after fetchAndActivate has run at least once.
 */
package com.elvitec.curo.flightlog.infrastructure.config

import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.remoteConfig
import com.google.firebase.remoteconfig.remoteConfigSettings
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.tasks.await
import timber.log.Timber

/**
 * Singleton scope lets all callers share one firstFetchDone and one fetchMutex, so a wait started
 * anywhere sees the first fetch done by any caller.
 */
@Singleton
class FirebaseRemoteConfigProvider @Inject constructor() {

    private val rc: FirebaseRemoteConfig = Firebase.remoteConfig
    /**
     * Only fetchAndActivate completes this. The isCompleted checks there keep the first outcome,
     * true for success and false for an exception, and later fetches don't change it.
     */
    private val firstFetchDone = CompletableDeferred<Boolean>()
    /**
     * Serializes the normal fetch and the forced refresh, so their settings changes and fetches
     * never interleave.
     */
    private val fetchMutex = Mutex()

    /**
     * Same wait as ensureS3UploadConfigured, but the resulting status is dropped.
     */
    suspend fun awaitReady(timeoutMs: Long = DEFAULT_AWAIT_TIMEOUT_MS) {
        ensureS3UploadConfigured(timeoutMs)
    }

    suspend fun ensureS3UploadConfigured(
        timeoutMs: Long = DEFAULT_AWAIT_TIMEOUT_MS,
    ): S3UploadConfigStatus {
        val outcome = waitForFirstFetch(timeoutMs)
        if (canUploadToS3()) {
            return S3UploadConfigStatus.Ready
        }
        // A forced refresh is tried only when the first fetch finished, whether it passed or
        // failed. A timeout goes straight to Unavailable.
        if (outcome != FetchWait.TimedOut) {
            refreshIfS3KeysMissing()
            if (canUploadToS3()) {
                return S3UploadConfigStatus.Ready
            }
        }
        // The reason follows the first-fetch outcome, not the refresh. A failed first fetch whose
        // refresh also left the keys blank reports FetchFailed.
        val reason = when (outcome) {
            FetchWait.TimedOut -> S3UploadConfigStatus.Unavailable.Reason.TimedOut
            FetchWait.Failed -> S3UploadConfigStatus.Unavailable.Reason.FetchFailed
            FetchWait.Succeeded -> S3UploadConfigStatus.Unavailable.Reason.KeysMissing
        }
        val status = S3UploadConfigStatus.Unavailable(reason)
        // Only masked bucket and access key values go into this warning.
        Timber.tag(TAG).w(
            "S3 config unavailable reason=%s bucket=%s access_key=%s",
            status.reason,
            awsBucketName().masked(),
            awsAccessKeyId().masked(),
        )
        return status
    }

    private suspend fun waitForFirstFetch(timeoutMs: Long): FetchWait {
        // withTimeoutOrNull gives null when the deferred isn't completed in time. With the default
        // 20000 ms and no fetch ever started, this returns TimedOut after 20 seconds.
        val result = withTimeoutOrNull(timeoutMs) { firstFetchDone.await() }
        if (result == null) {
            Timber.tag(TAG).w("awaitReady timeout sau %dms", timeoutMs)
            return FetchWait.TimedOut
        }
        return if (result) FetchWait.Succeeded else FetchWait.Failed
    }

    suspend fun fetchAndActivate() {
        fetchMutex.withLock {
            try {
                // Uses the 3600-second interval, so a fetch within an hour of the previous one may
                // be served from cache.
                applyFetchSettings(forceImmediate = false)
                // Defaults go in before the fetch, so getters return empty strings, us-east-1 or
                // false rather than missing values.
                rc.setDefaultsAsync(DEFAULTS).await()
                val activated = rc.fetchAndActivate().await()
                Timber.tag(TAG).i("Remote Config fetched. activated=%s", activated)

                // Keys vẫn trống sau fetch → force fetch bỏ qua interval
                if (!canUploadToS3()) {
                    Timber.tag(TAG).w("S3 keys blank after fetch — forcing refresh")
                    // A failure here is only logged and doesn't reach the outer catch, so the
                    // first fetch still counts as succeeded.
                    runCatching {
                        rc.fetch(0).await()
                        rc.activate().await()
                    }.onFailure { e ->
                        Timber.tag(TAG).w(e, "Remote Config force-refresh that bai")
                    }
                }

                logAllValues()
                logAppUpdateConfig()
                if (!firstFetchDone.isCompleted) {
                    firstFetchDone.complete(true)
                }
            } catch (e: Exception) {
                Timber.tag(TAG).w(e, "Remote Config fetch that bai, dung cache/default")
                logAppUpdateConfig()
                if (!firstFetchDone.isCompleted) {
                    firstFetchDone.complete(false)
                }
            }
        }
    }

    /** Chỉ gọi khi user cần upload và keys chưa sẵn sàng. */
    private suspend fun refreshIfS3KeysMissing() {
        // Skips taking the lock at all when the keys are already present.
        if (canUploadToS3()) return
        fetchMutex.withLock {
            // Checked again inside the lock because another coroutine may have filled the keys
            // while this one waited.
            if (canUploadToS3()) return
            try {
                // Leaves the fetch interval at zero until the next fetchAndActivate sets it back
                // to 3600 seconds.
                applyFetchSettings(forceImmediate = true)
                rc.fetch(0).await()
                rc.activate().await()
                Timber.tag(TAG).i("Remote Config force-refresh done. s3Ready=%s", canUploadToS3())
                logAllValues()
            } catch (e: Exception) {
                // Errors are swallowed. The caller re-reads canUploadToS3 to decide the status.
                Timber.tag(TAG).w(e, "Remote Config force-refresh that bai")
            }
        }
    }

    private suspend fun applyFetchSettings(forceImmediate: Boolean) {
        val intervalSeconds = if (forceImmediate) FORCE_FETCH_INTERVAL_SECONDS else RELEASE_FETCH_INTERVAL_SECONDS
        rc.setConfigSettingsAsync(
            remoteConfigSettings {
                minimumFetchIntervalInSeconds = intervalSeconds
            },
        ).await()
    }

    fun awsAccessKeyId(): String = rc.getString(KEY_AWS_ACCESS_KEY_ID).trim()

    fun awsSecretAccessKey(): String = rc.getString(KEY_AWS_SECRET_ACCESS_KEY).trim()

    fun awsBucketName(): String = rc.getString(KEY_AWS_BUCKET_NAME).trim()

    /**
     * A blank remote region falls back to us-east-1, so this never returns empty.
     */
    fun awsRegion(): String = rc.getString(KEY_AWS_REGION).trim().ifBlank { DEFAULT_AWS_REGION }

    fun djiHmacSecret(): String = rc.getString(KEY_DJI_HMAC_SECRET).trim()

    fun oauthClientSecret(): String = rc.getString(KEY_OAUTH_CLIENT_SECRET).trim()

    fun appVersion(): String = rc.getString(KEY_APP_VERSION).trim()

    fun appLink(): String = rc.getString(KEY_APP_LINK).trim()

    fun appReleaseNote(): String = rc.getString(KEY_APP_RELEASE_NOTE).trim()

    fun appUpdateRequired(): Boolean = rc.getBoolean(KEY_APP_UPDATE_REQUIRED)

    fun maintenanceEnabled(): Boolean = rc.getBoolean(KEY_MAINTENANCE_ENABLED)

    fun maintenanceMessage(): String = rc.getString(KEY_MAINTENANCE_MESSAGE).trim()

    /** Dùng sau fetch để kiểm tra nhanh giá trị đang active (mask secret). */
    private fun logAllValues() {
        Timber.tag(TAG).d(
            "aws_region=%s | bucket=%s | access_key=%s | secret_key=%s | dji_hmac=%s | oauth_secret=%s | app_version=%s",
            awsRegion(),
            awsBucketName().masked(),
            awsAccessKeyId().masked(),
            awsSecretAccessKey().masked(),
            djiHmacSecret().masked(),
            oauthClientSecret().masked(),
            appVersion(),
        )
    }

    private fun logAppUpdateConfig() {
        Timber.tag(TAG).i(
            "app_version=%s | app_link=%s | app_release_note=%s | app_update_required=%s | maintenance_enabled=%s | maintenance_message=%s",
            appVersion().ifBlank { "(empty)" },
            appLink().ifBlank { "(empty)" },
            appReleaseNote().ifBlank { "(empty)" },
            appUpdateRequired(),
            maintenanceEnabled(),
            maintenanceMessage().ifBlank { "(empty)" },
        )
    }

    /**
     * Keeps the first four characters of longer values. "ABCDEFG" becomes "ABCD***", "abcd" stays
     * "abcd" because its length is not over 4, and "" becomes "(empty)".
     */
    private fun String.masked(): String =
        if (length > 4) "${take(4)}***" else ifEmpty { "(empty)" }

    /** Kiểm tra nhanh xem đủ AWS credentials để upload S3 chưa. */
    fun canUploadToS3(): Boolean =
        awsAccessKeyId().isNotBlank() &&
            awsSecretAccessKey().isNotBlank() &&
            awsBucketName().isNotBlank()

    /**
     * The three ways waitForFirstFetch can end. Each one maps to its own Unavailable reason.
     */
    private enum class FetchWait {
        Succeeded,
        Failed,
        TimedOut,
    }

    private companion object {
        const val TAG = "RemoteConfig"
        /**
         * Twenty seconds, used by both awaitReady and ensureS3UploadConfigured when no timeout is
         * given.
         */
        const val DEFAULT_AWAIT_TIMEOUT_MS = 20_000L
        const val FORCE_FETCH_INTERVAL_SECONDS = 0L
        const val RELEASE_FETCH_INTERVAL_SECONDS = 3_600L
        const val DEFAULT_AWS_REGION = "us-east-1"
        const val KEY_AWS_ACCESS_KEY_ID = "aws_access_key_id"
        const val KEY_AWS_SECRET_ACCESS_KEY = "aws_secret_access_key"
        const val KEY_AWS_BUCKET_NAME = "aws_bucket_name"
        const val KEY_AWS_REGION = "aws_region"
        const val KEY_DJI_HMAC_SECRET = "dji_hmac_secret"
        const val KEY_OAUTH_CLIENT_SECRET = "oauth_client_secret"
        const val KEY_APP_VERSION = "app_version"
        const val KEY_APP_LINK = "app_link"
        const val KEY_APP_RELEASE_NOTE = "app_release_note"
        const val KEY_APP_UPDATE_REQUIRED = "app_update_required"
        const val KEY_MAINTENANCE_ENABLED = "maintenance_enabled"
        const val KEY_MAINTENANCE_MESSAGE = "maintenance_message"

        /**
         * Applied before every fetchAndActivate. Blank AWS keys here make canUploadToS3 false
         * until real values are activated.
         */
        val DEFAULTS = mapOf(
            KEY_AWS_ACCESS_KEY_ID to "",
            KEY_AWS_SECRET_ACCESS_KEY to "",
            KEY_AWS_BUCKET_NAME to "",
            KEY_AWS_REGION to DEFAULT_AWS_REGION,
            KEY_DJI_HMAC_SECRET to "",
            KEY_OAUTH_CLIENT_SECRET to "",
            KEY_APP_VERSION to "",
            KEY_APP_LINK to "",
            KEY_APP_RELEASE_NOTE to "",
            KEY_APP_UPDATE_REQUIRED to false,
            KEY_MAINTENANCE_ENABLED to false,
            KEY_MAINTENANCE_MESSAGE to "",
        )
    }
}
