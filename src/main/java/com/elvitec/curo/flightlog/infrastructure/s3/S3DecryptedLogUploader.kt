/*
 * Uploads local flight-log files (decrypted JSON, raw text, CZML and KML flight paths) to an S3
 * bucket whose name, region and credentials all come from the remote config provider. Each public
 * upload method checks that the file exists, requires the upload configuration to be ready,
 * derives an object key from AppSyncS3Keys and hands off to one shared routine. That routine
 * copies the file into a cache snapshot, builds a fresh S3 client and TransferUtility, and
 * suspends until the transfer listener reports completion, failure, cancellation or an error. The
 * snapshot is deleted on each of those outcomes and when the waiting coroutine is cancelled.
 */
package com.elvitec.curo.flightlog.infrastructure.s3

import android.content.Context

import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.elvitec.curo.flightlog.domain.flightlog.AppSyncS3Keys
import com.elvitec.curo.flightlog.domain.flightlog.StableFileCopy
import com.elvitec.curo.flightlog.infrastructure.config.FirebaseRemoteConfigProvider
import com.elvitec.curo.flightlog.infrastructure.config.S3UploadConfigStatus

import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.File

import javax.inject.Inject
import javax.inject.Singleton

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

import timber.log.Timber

/**
 * Holds no per-upload state in fields; every client, transfer and snapshot is created inside a
 * single call, so concurrent uploads do not share objects beyond the injected context and config
 * provider.
 */
@Singleton
class S3DecryptedLogUploader @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val remoteConfig: FirebaseRemoteConfigProvider,
) {

    /**
     * Synchronous check delegated to remote config; unlike requireConfiguredForUpload it neither
     * suspends nor throws.
     */
    fun canUpload(): Boolean = remoteConfig.canUploadToS3()

    /**
     * Suspends until remote config reports a status; Ready returns normally, while Unavailable
     * becomes an IllegalStateException whose message is the localized user text, so callers can
     * show the exception message directly.
     */
    suspend fun requireConfiguredForUpload() {
        when (val status = remoteConfig.ensureS3UploadConfigured()) {
            S3UploadConfigStatus.Ready -> Unit
            is S3UploadConfigStatus.Unavailable -> throw IllegalStateException(
                status.userMessage(appContext).toString(),
            )
        }
    }

    /**
     * The existence check runs before the configuration check, so a missing file fails with
     * IllegalArgumentException from require even when S3 is unavailable.
     */
    suspend fun uploadDecryptedJson(
        localJsonFile: File,
        flightId: String,
        originalFileName: String,
        onProgress: ((Float) -> Unit)? = null,
    ): UploadResult {
        require(localJsonFile.exists()) { "Local JSON file does not exist: ${localJsonFile.absolutePath}" }
        requireConfiguredForUpload()
        val key = AppSyncS3Keys.decryptedLog(flightId, originalFileName)
        return uploadFileInternal(localJsonFile, flightId, key, onProgress)
    }

    /**
     * Same sequence as the JSON upload; only the key builder differs.
     */
    suspend fun uploadRawTxt(
        localTxtFile: File,
        flightId: String,
        originalFileName: String,
        onProgress: ((Float) -> Unit)? = null,
    ): UploadResult {
        require(localTxtFile.exists()) { "Local raw TXT file does not exist: ${localTxtFile.absolutePath}" }
        requireConfiguredForUpload()
        val key = AppSyncS3Keys.rawLog(flightId, originalFileName)
        return uploadFileInternal(localTxtFile, flightId, key, onProgress)
    }

    /**
     * The key is built from flightId alone, so every CZML upload for one flight targets the same
     * object key.
     */
    suspend fun uploadFlightPathCzml(
        localCzmlFile: File,
        flightId: String,
        onProgress: ((Float) -> Unit)? = null,
    ): UploadResult {
        require(localCzmlFile.exists()) { "Local CZML file does not exist: ${localCzmlFile.absolutePath}" }
        requireConfiguredForUpload()
        val key = AppSyncS3Keys.flightPathCzml(flightId)
        return uploadFileInternal(localCzmlFile, flightId, key, onProgress)
    }

    suspend fun uploadFlightPathKml(
        localKmlFile: File,
        flightId: String,
        onProgress: ((Float) -> Unit)? = null,
    ): UploadResult {
        require(localKmlFile.exists()) { "Local KML file does not exist: ${localKmlFile.absolutePath}" }
        requireConfiguredForUpload()
        val key = AppSyncS3Keys.flightPathKml(flightId)
        return uploadFileInternal(localKmlFile, flightId, key, onProgress)
    }

    private suspend fun uploadFileInternal(
        localFile: File,
        flightId: String,
        key: String,
        onProgress: ((Float) -> Unit)? = null,
    ): UploadResult {
        // Waits for remote config before reading bucket, region and keys.
        remoteConfig.awaitReady()
        val bucket = remoteConfig.awsBucketName()
        // Falls back to us-east-1 when the configured region cannot be read or parsed.
        val region = try {
            Regions.fromName(remoteConfig.awsRegion())
        } catch (_: Throwable) {
            Regions.US_EAST_1
        }
        val credentials = BasicAWSCredentials(
            remoteConfig.awsAccessKeyId(),
            remoteConfig.awsSecretAccessKey(),
        )
        // A new client is built on every upload, so a changed region or credential in remote
        // config applies from the next call.
        val s3Client = AmazonS3Client(credentials, Region.getRegion(region))
        val transferUtility = TransferUtility.builder()
            .context(appContext.applicationContext)
            .s3Client(s3Client)
            .build()

        // Uploading from a copy means the transfer reads bytes that cannot change underneath it;
        // the length comparison below only logs a mismatch and the upload continues with the
        // snapshot.
        val uploadSource = snapshotForUpload(localFile, flightId, key)
        val sourceLen = localFile.length()
        val snapshotLen = uploadSource.length()
        if (sourceLen != snapshotLen) {
            Timber.tag("S3Upload").w(
                "Source length differs from snapshot. fileName=%s sourceBytes=%d snapshotBytes=%d",
                localFile.name,
                sourceLen,
                snapshotLen,
            )
        }

        Timber.tag("S3Upload").i(
            "Uploading file. flightId=%s fileName=%s bytes=%d bucket=%s key=%s region=%s",
            flightId,
            localFile.name,
            snapshotLen,
            bucket,
            key,
            region.name,
        )

        // The transfer starts before the listener is attached; the listener set inside the
        // coroutine receives its later callbacks.
        val observer = transferUtility.upload(bucket, key, uploadSource)

        // Bridges the callback API to a suspend result; a continuation may be resumed only once,
        // and since both a FAILED state and onError can fire for one transfer, each resume is
        // guarded by cont.isActive.
        return suspendCancellableCoroutine { cont: CancellableContinuation<UploadResult> ->
            observer.setTransferListener(
                object : TransferListener {
                    override fun onStateChanged(id: Int, state: TransferState?) {
                        Timber.tag("S3Upload").i(
                            "Transfer state changed. id=%d state=%s flightId=%s s3Uri=%s",
                            id,
                            state?.name ?: "null",
                            flightId,
                            "s3://$bucket/$key",
                        )
                        when (state) {
                            TransferState.COMPLETED -> {
                                Timber.tag("S3Upload").i(
                                    "Upload completed. flightId=%s s3Uri=%s",
                                    flightId,
                                    "s3://$bucket/$key",
                                )
                                // The snapshot is removed before resuming so no cache copy
                                // outlives a finished transfer.
                                uploadSource.deleteSnapshot()
                                if (cont.isActive) {
                                    cont.resume(
                                        UploadResult(
                                            flightId = flightId,
                                            bucket = bucket,
                                            key = key,
                                            s3Uri = "s3://$bucket/$key",
                                        ),
                                    )
                                }
                            }

                            // Both terminal states become an IllegalStateException naming the
                            // state, transfer id and target URI.
                            TransferState.FAILED,
                            TransferState.CANCELED,
                            -> {
                                uploadSource.deleteSnapshot()
                                if (cont.isActive) {
                                    cont.resumeWithException(
                                        IllegalStateException(
                                            "S3 upload ${state} (id=$id) s3Uri=s3://$bucket/$key",
                                        ),
                                    )
                                }
                            }

                            else -> Unit
                        }
                    }

                    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                        // Skips callbacks with an unknown or zero total, which would otherwise
                        // divide by zero. Example: 512 of 2048 bytes gives fraction 0.25 and pct
                        // 25, which is logged.
                        if (bytesTotal > 0L) {
                            val fraction = bytesCurrent.toFloat() / bytesTotal.toFloat()
                            onProgress?.invoke(fraction)
                            val pct = (fraction * 100).toInt()
                            // Logs at 0, 25, 50, 75 and 100 percent; several callbacks that round
                            // to the same percentage each log again.
                            if (pct % 25 == 0) {
                                Timber.tag("S3Upload").d(
                                    "Progress %d%% (%d/%d)",
                                    pct,
                                    bytesCurrent,
                                    bytesTotal,
                                )
                            }
                        }
                    }

                    // A null exception is replaced by a generic RuntimeException so the caller
                    // always receives a throwable.
                    override fun onError(id: Int, ex: Exception?) {
                        Timber.tag("S3Upload").e(
                            ex,
                            "Upload error. id=%d flightId=%s s3Uri=%s",
                            id,
                            flightId,
                            "s3://$bucket/$key",
                        )
                        uploadSource.deleteSnapshot()
                        if (cont.isActive) {
                            cont.resumeWithException(
                                ex ?: RuntimeException("S3 upload error"),
                            )
                        }
                    }
                },
            )

            // Detaches the listener first so no later callback tries to resume, then cancels the
            // transfer; runCatching swallows failures there so the snapshot is still deleted.
            cont.invokeOnCancellation {
                runCatching {
                    observer.cleanTransferListener()
                    transferUtility.cancel(observer.id)
                }
                uploadSource.deleteSnapshot()
            }
        }
    }

    /**
     * Deletion failures are ignored, so repeated calls from several callbacks are harmless.
     */
    private fun File.deleteSnapshot() {
        runCatching { delete() }
    }

    /** Copies [localFile] into the app cache and refuses to upload an empty copy. */
    private fun snapshotForUpload(
        localFile: File,
        flightId: String,
        key: String,
    ): File {
        val root = File(appContext.cacheDir, SNAPSHOT_DIR)
        val destination = File(root, "${flightId}_${key.replace('/', '_')}")
        val copied = StableFileCopy.copy(localFile, destination)
        // Only a non-zero byte count is accepted; otherwise the partial destination is removed and
        // error throws IllegalStateException reporting the source length.
        if (copied > 0L) return destination
        runCatching { destination.delete() }
        error(
            "Refusing S3 upload of empty snapshot " +
                "fileName=${localFile.name} sourceLength=${localFile.length()}",
        )
    }

    data class UploadResult(
        val flightId: String,
        val bucket: String,
        val key: String,
        val s3Uri: String,
    )

    private companion object {
        /**
         * Subdirectory of the app cache that holds all upload snapshots.
         */
        const val SNAPSHOT_DIR = "s3-upload-snapshots"
    }
}
