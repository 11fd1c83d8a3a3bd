/*
 * Implements the flight artifact gateway by pairing S3 uploads with a per-fingerprint record in
 * UploadedDecryptedLogStore. The two ensure methods check that record first and return the stored
 * S3 URI without uploading when it belongs to the same flight id; otherwise they upload and then
 * record the result. getOrCreateFlightId goes through the same store, so a fingerprint keeps its
 * flight id across syncs, while the CZML and KML uploads keep no record.
 */
package com.elvitec.curo.flightlog.infrastructure.flightlog

import com.elvitec.curo.flightlog.domain.flightlog.AppSyncS3Keys
import com.elvitec.curo.flightlog.domain.flightlog.DecryptedFlightArtifactsGateway
import com.elvitec.curo.flightlog.domain.flightlog.FlightArtifactUploadResult
import com.elvitec.curo.flightlog.infrastructure.s3.S3DecryptedLogUploader
import com.elvitec.curo.flightlog.infrastructure.s3.UploadedDecryptedLogStore
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

/**
 * [DecryptedFlightArtifactsGateway] on S3: flight ids and already-uploaded logs are remembered
 * per content fingerprint in [UploadedDecryptedLogStore], so a re-sync of the same log skips the
 * TXT and JSON uploads; the CZML/KML path files are uploaded every time.
 */
@Singleton
class DecryptedFlightArtifactsGatewayImpl @Inject constructor(
    private val s3: S3DecryptedLogUploader,
    private val uploadedDecryptedLogStore: UploadedDecryptedLogStore,
) : DecryptedFlightArtifactsGateway {

    override fun getOrCreateFlightId(fingerprint: String, createNewId: () -> String): String =
        uploadedDecryptedLogStore.getOrCreateFlightId(fingerprint, createNewId)

    override suspend fun ensureDecryptedLogJsonUploaded(
        fingerprint: String,
        localFilePath: String,
        flightId: String,
        originalFileName: String,
        onProgress: ((Float) -> Unit)?,
    ): FlightArtifactUploadResult {
        val key = AppSyncS3Keys.decryptedLog(flightId, originalFileName)
        // A stored entry counts only when its flight id matches; an entry made under another
        // flight id falls through to a fresh upload under this one.
        uploadedDecryptedLogStore.getUploadedInfo(fingerprint, originalFileName)
            ?.takeIf { it.flightId == flightId }
            ?.let {
                // Progress jumps straight to 1, so a caller's progress display completes even
                // though nothing is transferred.
                onProgress?.invoke(1f)
                return FlightArtifactUploadResult(key, it.s3Uri)
            }
        val result = s3.uploadDecryptedJson(File(localFilePath), flightId, originalFileName, onProgress)
        // Recorded only after the upload returns; if the upload throws, this line is never
        // reached, so the next sync tries again.
        uploadedDecryptedLogStore.markUploaded(fingerprint, flightId, result.s3Uri)
        return FlightArtifactUploadResult(result.key, result.s3Uri)
    }

    override suspend fun ensureRawLogTxtUploaded(
        fingerprint: String,
        localFilePath: String,
        flightId: String,
        originalFileName: String,
        onProgress: ((Float) -> Unit)?,
    ): FlightArtifactUploadResult {
        val key = AppSyncS3Keys.rawLog(flightId, originalFileName)
        // Same check as the JSON path, but against the separate raw-log record, so either file can
        // be skipped on its own.
        uploadedDecryptedLogStore.getUploadedRawInfo(fingerprint, originalFileName)
            ?.takeIf { it.flightId == flightId }
            ?.let {
                onProgress?.invoke(1f)
                return FlightArtifactUploadResult(key, it.s3Uri)
            }
        val result = s3.uploadRawTxt(File(localFilePath), flightId, originalFileName, onProgress)
        uploadedDecryptedLogStore.markRawUploaded(fingerprint, flightId, result.s3Uri)
        return FlightArtifactUploadResult(result.key, result.s3Uri)
    }

    /**
     * Only the object key is returned; the uploader's S3 URI is not passed on for path files.
     */
    override suspend fun uploadFlightPathCzml(
        localPath: String,
        flightId: String,
        onProgress: ((Float) -> Unit)?,
    ): String = s3.uploadFlightPathCzml(File(localPath), flightId, onProgress).key

    override suspend fun uploadFlightPathKml(
        localPath: String,
        flightId: String,
        onProgress: ((Float) -> Unit)?,
    ): String = s3.uploadFlightPathKml(File(localPath), flightId, onProgress).key
}
