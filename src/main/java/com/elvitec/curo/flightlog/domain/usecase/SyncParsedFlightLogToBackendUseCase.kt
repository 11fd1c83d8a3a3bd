/*
 * Syncs one decrypted DJI flight log to the backend. It validates the pilot and raw TXT, then
 * derives metrics, device info and a start time from the frames JSON and resolves a flight id.
 * With that id it uploads the raw TXT, the frames JSON, and a generated CZML and KML through the
 * artifacts gateway, and finally posts an AppSync flight record that carries the resulting keys.
 * The flight id must be resolved before any file is written or uploaded, because local file names
 * and every upload are keyed by it. Progress runs through fixed bands: 0, 0.10, 0.25, 0.50, 0.60,
 * 0.90 and 1.
 */
package com.elvitec.curo.flightlog.domain.usecase

import com.elvitec.curo.flightlog.domain.dji.DjiPilot2FlightRecordPaths
import com.elvitec.curo.flightlog.domain.flightlog.AppSyncClientInfoProvider
import com.elvitec.curo.flightlog.domain.flightlog.AppSyncFlightLogPoster
import com.elvitec.curo.flightlog.domain.flightlog.AppSyncFlightPayloadBuilder
import com.elvitec.curo.flightlog.domain.flightlog.AppSyncFlightPayloadInput
import com.elvitec.curo.flightlog.domain.flightlog.AppSyncPostResult
import com.elvitec.curo.flightlog.domain.flightlog.DecryptedFlightArtifactsGateway
import com.elvitec.curo.flightlog.domain.flightlog.DeterministicFlightId
import com.elvitec.curo.flightlog.domain.flightlog.FramesJsonFlightAnalytics
import com.elvitec.curo.flightlog.domain.flightlog.FramesJsonFlightClock
import com.elvitec.curo.flightlog.domain.flightpath.GenerateAndUploadFlightPathCzmlKmlUseCase
import com.elvitec.curo.flightlog.domain.flightpath.GenerateFlightPathCzmlKmlOutcome
import java.io.File
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Uploads the raw DJI TXT and the frames JSON, generates and uploads CZML/KML via
 * [DecryptedFlightArtifactsGateway], then posts to AppSync with the resulting keys.
 */
class SyncParsedFlightLogToBackendUseCase @Inject constructor(
    private val generateCzmlKml: GenerateAndUploadFlightPathCzmlKmlUseCase,
    private val artifactsGateway: DecryptedFlightArtifactsGateway,
    private val appSyncPoster: AppSyncFlightLogPoster,
    private val appSyncClientInfoProvider: AppSyncClientInfoProvider,
) {
    /**
     * Renders the instant at the fixed +10:00 offset with millisecond precision, so an instant at
     * 00:00:00 UTC becomes 10:00:00.000+10:00 on the same calendar day.
     */
    private fun formatAppSyncDateTime(instant: Instant): String {
        return OffsetDateTime.ofInstant(instant, APP_SYNC_ZONE).format(APP_SYNC_TIME_FORMAT)
    }

    suspend operator fun invoke(
        input: SyncParsedFlightLogInput,
        onProgress: ((Float) -> Unit)? = null,
    ): AppSyncPostResult {
        onProgress?.invoke(0f)

        // The trimmed name is both validated here and sent in the payload, so a name of only
        // whitespace is rejected rather than posted.
        val pilotName = input.pilotName.trim()
        if (pilotName.isEmpty()) {
            throw IllegalArgumentException("Cannot sync flight log: missing pilot.name")
        }
        val rawFile = File(input.rawLogFilePath)
        // isFile is false for a missing path and for a directory, and both abort before any upload
        // starts.
        if (!rawFile.isFile) {
            throw IllegalArgumentException(
                "Cannot sync flight log: missing original DJI flight record TXT (${input.rawLogFilePath})",
            )
        }

        val metrics = FramesJsonFlightAnalytics.parseMetrics(input.framesJson)
        val deviceInfo = FramesJsonFlightAnalytics.parseDeviceInfo(input.framesJson)
        // A negative flight time is clamped to zero and the fraction is truncated, so 125.9
        // seconds becomes 125.
        val durationSeconds = metrics.maxFlyTimeSeconds.coerceAtLeast(0.0).toLong()
        val reconstruction = FramesJsonFlightClock.analyze(input.framesJson)
        // Throws when none of the takeoff clock, the override or the file name yields a start
        // time.
        val startAtInstant = resolveStartTime(input)
            ?: throw IllegalStateException("Cannot sync flight log: missing plausible start time")
        // When the frames clock knows the takeoff, this equals startAtInstant, because
        // resolveStartTime also prefers the takeoff. It differs only when the start time came from
        // the override or the file name.
        val syncStartEpochMs = reconstruction.takeoffEpochMs ?: startAtInstant.toEpochMilli()
        // Timestamps are rewritten relative to syncStartEpochMs only when the clock analysis flags
        // them. Otherwise the JSON is written unchanged.
        val framesJson =
            if (reconstruction.shouldRewriteDateTimes || reconstruction.hasUnreliableWallClocks) {
                FramesJsonFlightClock.rewriteDateTimes(input.framesJson, syncStartEpochMs)
            } else {
                input.framesJson
            }

        val exportRoot = File(input.exportsRootAbsolutePath).also { it.mkdirs() }

        // 0. Resolve the canonical flightId first so local files (frames JSON, CZML/KML)
        // and backend artifacts all use the same flight id.
        val rawSourceFileName = input.sourceFileName?.trim()?.takeIf { it.isNotEmpty() } ?: rawFile.name
        // The id is looked up by content fingerprint, and the id builder is passed as a lambda so
        // the gateway can decide whether a new id is needed. Re-syncing the same content can then
        // reuse the earlier id.
        val flightId = artifactsGateway.getOrCreateFlightId(
            fingerprint = input.contentFingerprint,
            createNewId = {
                DeterministicFlightId.create(
                    fileName = rawSourceFileName,
                    secondPart = deviceInfo.droneSerial,
                    startTime = startAtInstant,
                )
            },
        )

        onProgress?.invoke(0.10f)
        // 1. Raw DJI flight record TXT.
        val rawTxtUpload = artifactsGateway.ensureRawLogTxtUploaded(
            fingerprint = input.contentFingerprint,
            localFilePath = rawFile.absolutePath,
            flightId = flightId,
            originalFileName = rawSourceFileName,
            onProgress = onProgress?.let { outer ->
                { local: Float -> outer(0.10f + local * 0.15f) }
            },
        )
        val rawLogS3Key = rawTxtUpload.s3Key

        onProgress?.invoke(0.25f)
        // 2. Post-decryption JSON (frames.json).
        val framesJsonFile = withContext(Dispatchers.IO) {
            // Runs on the IO dispatcher because the write blocks. A file already present for the
            // same flight id is overwritten.
            File(exportRoot, "${flightId}_frames.json").also { it.writeText(framesJson, Charsets.UTF_8) }
        }
        val rawJsonUpload = artifactsGateway.ensureDecryptedLogJsonUploaded(
            fingerprint = input.contentFingerprint,
            localFilePath = framesJsonFile.absolutePath,
            flightId = flightId,
            originalFileName = rawSourceFileName,
            onProgress = onProgress?.let { outer ->
                { local: Float -> outer(0.25f + local * 0.25f) }
            },
        )
        val rawJsonS3Key = rawJsonUpload.s3Key

        onProgress?.invoke(0.50f)
        // 3. CZML/KML.
        val czmlKmlRoot = File(exportRoot, flightId).also { it.mkdirs() }
        // Generates the path from the JSON as received, not the rewritten copy, with
        // syncStartEpochMs given as the start instant.
        val outcome = generateCzmlKml.invoke(
            input.framesJson,
            czmlKmlRoot,
            flightId,
            Instant.ofEpochMilli(syncStartEpochMs),
        )
        // Any outcome other than LocalWritten aborts with an exception after the TXT and JSON
        // uploads but before the AppSync post.
        val generated = when (outcome) {
            is GenerateFlightPathCzmlKmlOutcome.LocalWritten -> outcome
            else -> throw IllegalStateException("Expected LocalWritten outcome")
        }

        onProgress?.invoke(0.60f)

        val czmlTokenJson = artifactsGateway.uploadFlightPathCzml(
            generated.czmlPath,
            flightId,
            onProgress = onProgress?.let { outer ->
                { local: Float -> outer(0.60f + local * 0.15f) }
            },
        )
        // The KML upload takes the 0.75–0.90 band, directly after the CZML's 0.60–0.75 band.
        val kmlTokenJson = artifactsGateway.uploadFlightPathKml(
            generated.kmlPath,
            flightId,
            onProgress = onProgress?.let { outer ->
                { local: Float -> outer(0.75f + local * 0.15f) }
            },
        )

        onProgress?.invoke(0.90f)
        // 4. AppSync flightLog create.
        val startAt = startAtInstant
        // The end time is derived from the clamped duration, so 125 seconds gives an end 125
        // seconds after the start. A zero duration makes the end equal the start.
        val endAt = startAt.plusSeconds(durationSeconds)
        val appSyncStartsAt = formatAppSyncDateTime(startAt)
        val appSyncEndsAt = formatAppSyncDateTime(endAt)
        // A missing home distance is sent as 0.0 instead of null.
        val maxDistance = metrics.maxHomeDistanceMeters ?: 0.0

        val clientInfo = appSyncClientInfoProvider.current()
        val payload = AppSyncFlightPayloadBuilder.build(
            AppSyncFlightPayloadInput(
                flightId,
                generated.trackId,
                rawJsonS3Key,
                rawLogS3Key,
                czmlTokenJson,
                kmlTokenJson,
                appSyncStartsAt,
                appSyncEndsAt,
                durationSeconds,
                metrics.startLat,
                metrics.startLon,
                maxDistance,
                metrics.maxAltitudeAboveTakeoffMeters,
                metrics.maxSpeedMetersPerSecond,
                pilotName,
                input.pilotEmail,
                deviceInfo.droneSourceUid,
                deviceInfo.droneName,
                deviceInfo.droneSerial,
                deviceInfo.droneType,
                deviceInfo.droneSubType,
                deviceInfo.batterySerials,
                deviceInfo.batteryTakeoffPercent,
                deviceInfo.batteryLandingPercent,
                metrics.maxBatteryTempC,
                metrics.totalDistanceMeters,
                clientInfo,
            ),
        )

        // The post result is returned as-is, and progress reaches 1 only after the post returns
        // without throwing.
        val post = appSyncPoster.postFlightLog(payload, input.uploadBearerToken)
        onProgress?.invoke(1f)
        return post
    }

    companion object {
        /**
         * XXX prints the offset with a colon, as +10:00. Locale.ROOT keeps the digits and
         * separators the same on every device locale.
         */
        private val APP_SYNC_TIME_FORMAT = DateTimeFormatter.ofPattern(
            "uuuu-MM-dd'T'HH:mm:ss.SSSXXX",
            Locale.ROOT,
        )

        // Timestamps sent to AppSync use a fixed +10:00 offset.
        private val APP_SYNC_ZONE: ZoneOffset = ZoneOffset.ofHours(10)

        /**
         * Falls back in order: the takeoff from the frames clock, then the explicit override, then
         * the timestamp parsed from a non-blank source file name. Returns null when all three
         * fail. The frames JSON is analyzed again here, separately from the analysis in invoke.
         */
        fun resolveStartTime(input: SyncParsedFlightLogInput): Instant? =
            FramesJsonFlightClock.analyze(input.framesJson).takeoffEpochMs?.let { Instant.ofEpochMilli(it) }
                ?: input.extractedStartEpochMsOverride?.let { Instant.ofEpochMilli(it) }
                ?: input.sourceFileName
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
                ?.let { DjiPilot2FlightRecordPaths.flightInstantFromFileName(it) }
    }
}
