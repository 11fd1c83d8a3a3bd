/*
 * Turns flight log source files into frames JSON cached on disk under the app's files directory.
 * It keeps an in-memory map from log id to cache entry and a map of start times, both exposed as
 * state flows. Each request goes through parseLogItemToCacheWithLock, which serializes work per
 * log id. It then tries, in order, the in-memory entry, a restore from the paths and metadata
 * stored on the log record, and finally reading the source bytes and running the native parser. A
 * successful parse writes the JSON file, a thumbnail and list-summary fields back through the
 * repository; output without valid GPS instead marks the log skipped, deletes its cached files and
 * emits its file name.
 */
package com.elvitec.curo.flightlog.infrastructure.flightlog

import android.content.Context
import com.elvitec.curo.flightlog.domain.dji.DjiFlightLogParseOutcome
import com.elvitec.curo.flightlog.domain.dji.ParseDjiFlightLogToFramesJson
import com.elvitec.curo.flightlog.domain.flightlog.FramesJsonFlightAnalytics
import com.elvitec.curo.flightlog.domain.flightlog.FramesJsonGpsValidator
import com.elvitec.curo.flightlog.domain.flightlog.FramesJsonStartLocationReader
import com.elvitec.curo.flightlog.domain.model.FlightLogEnsureParsedOutcome
import com.elvitec.curo.flightlog.domain.model.FlightLogItem
import com.elvitec.curo.flightlog.domain.model.FlightLogStatus
import com.elvitec.curo.flightlog.domain.model.ParsedFlightLogCache
import com.elvitec.curo.flightlog.domain.repo.FlightLogParseCacheRepository
import com.elvitec.curo.flightlog.domain.repo.FlightLogRepository
import com.elvitec.curo.flightlog.infrastructure.mapbox.FlightLogSatelliteThumbnailCache
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.CRC32
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import timber.log.Timber

private const val FLIGHT_PARSE_CACHE_SUBDIR = "flight_parse_cache"

@Singleton
class FlightLogParseCacheRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val flightLogRepository: FlightLogRepository,
    private val parseDjiFlightLogToFramesJson: ParseDjiFlightLogToFramesJson,
) : FlightLogParseCacheRepository {

    /**
     * Every entry this class builds has framesJsonInline set to null, so RAM holds only the path
     * and the JSON itself stays on disk.
     */
    private val _parseCache = MutableStateFlow<Map<String, ParsedFlightLogCache>>(emptyMap())
    override val parseCache: StateFlow<Map<String, ParsedFlightLogCache>> = _parseCache.asStateFlow()

    /**
     * Filled from the stored record, recovered from the JSON, or taken from a fresh parse; an
     * entry is removed when its log is skipped for missing GPS.
     */
    private val _startEpochMs = MutableStateFlow<Map<String, Long>>(emptyMap())
    override val startEpochMsByLogId: StateFlow<Map<String, Long>> = _startEpochMs.asStateFlow()

    private val _isPrefetching = MutableStateFlow(false)
    override val isPrefetching: StateFlow<Boolean> = _isPrefetching.asStateFlow()

    /**
     * With no replay, names emitted while nothing collects are dropped; the 8-slot buffer lets
     * emit return without waiting for slow collectors until it is full.
     */
    private val _skippedNoGpsFileNames = MutableSharedFlow<String>(extraBufferCapacity = 8)
    override val skippedNoGpsFileNames: SharedFlow<String> = _skippedNoGpsFileNames.asSharedFlow()

    /**
     * Entries are created on a log id's first locked request and are never removed here.
     */
    private val parseLocks = ConcurrentHashMap<String, Mutex>()

    /**
     * Inline JSON wins when present; otherwise the file is read on the IO dispatcher, and an entry
     * with neither throws IllegalStateException.
     */
    override suspend fun loadFramesJson(cached: ParsedFlightLogCache): String {
        cached.framesJsonInline?.let { return it }
        val path = cached.localFramesJsonPath ?: error("Missing cached JSON path")
        return withContext(Dispatchers.IO) { File(path).readText(Charsets.UTF_8) }
    }

    private fun flightParseCacheDir(): File =
        File(context.filesDir, FLIGHT_PARSE_CACHE_SUBDIR)

    /**
     * Compares the cached source path, modified time and size with the file as it is now, without
     * reading it, so prefetch can filter cheaply; a null entry, a moved path or a missing file all
     * return false.
     */
    private fun canSkipParse(log: FlightLogItem, cache: ParsedFlightLogCache?): Boolean {
        if (cache == null || cache.sourcePath != log.filePath) return false
        val source = File(log.filePath)
        if (!source.exists()) return false
        val lastModified = source.lastModified()
        val fileSize = source.length()
        return cache.sourceLastModified == lastModified && cache.sourceFileSize == fileSize
    }

    private suspend fun tryRestoreParseFromPersistence(log: FlightLogItem): Boolean =
        tryRestoreDbLogParseFromDisk(log)

    /**
     * Rebuilds the RAM entry from the record only when all four stored parse fields are set, the
     * source still has the stored modified time and size, the JSON file exists and it holds valid
     * GPS; any failed check returns false so the caller continues down its slower path.
     */
    private suspend fun tryRestoreDbLogParseFromDisk(log: FlightLogItem): Boolean {
        val path = log.parsedFramesJsonPath ?: ""
        val fp = log.parseSourceFingerprint ?: ""
        val lm = log.parseSourceLastModified
        val sz = log.parseSourceFileSize
        
        // Path and fingerprint were coalesced to "" above, so a blank value counts the same as a
        // missing one.
        if (path.isBlank() || fp.isBlank() || lm == null || sz == null) return false

        val source = File(log.filePath)
        if (!source.exists()) {
            Timber.tag("FlightParse").w("DB restore BO QUA: TXT khong ton tai. path=%s", log.filePath)
            return false
        }

        val srcLm = source.lastModified()
        val srcSz = source.length()
        // A changed modified time or size means the stored JSON may describe an older version of
        // the source, so restore refuses it.
        if (srcLm != lm || srcSz != sz) {
            Timber.tag("FlightParse").i(
                "DB restore BO QUA: TXT da doi. id=%s lmDb=%s lmNow=%s szDb=%s szNow=%s",
                log.id, lm, srcLm, sz, srcSz,
            )
            return false
        }

        val jsonFile = File(path)
        if (!jsonFile.exists()) {
            Timber.tag("FlightParse").w("DB restore BO QUA: file JSON khong ton tai. path=%s", path)
            return false
        }

        // A stored JSON without valid coordinates marks the log skipped instead of restoring it;
        // returning false sends the caller on to its own status re-read.
        if (!FramesJsonGpsValidator.hasValidGpsCoordinatesInFile(jsonFile)) {
            val skipLm = log.parseSourceLastModified ?: source.takeIf { it.exists() }?.lastModified()
            val skipSz = log.parseSourceFileSize ?: source.takeIf { it.exists() }?.length()
            skipLogWithoutGps(log, skipLm, skipSz)
            return false
        }

        // A start time already stored on the record is published right away, before any file is
        // read.
        log.parseStartEpochMs?.let { epoch ->
            _startEpochMs.update { it + (log.id to epoch) }
        }

        var startMs = log.parseStartEpochMs
        var thumbPath = log.parseThumbnailPath
        var duration = log.parseDurationSeconds
        var droneName = log.parseDroneName
        var droneSerial = log.parseDroneSerial

        // A missing start time is recovered by reading the whole JSON; any exception is swallowed
        // and leaves it null.
        if (startMs == null) {
            withContext(Dispatchers.IO) {
                runCatching {
                    FramesJsonFlightAnalytics.extractStartEpochMsFromFramesJson(jsonFile.readText(Charsets.UTF_8))
                }.getOrNull()
            }?.let { parsed ->
                startMs = parsed
                _startEpochMs.update { it + (log.id to parsed) }
            }
        }

        // Re-derives the summary when duration is missing or both name and serial are missing;
        // stored values win, and fields still absent afterwards become 0.0 or "" so this branch is
        // not taken again. Example: stored duration 12.0 with no name or serial, JSON name "X" and
        // no serial, gives 12.0, "X" and "".
        if (duration == null || (droneName == null && droneSerial == null)) {
            withContext(Dispatchers.IO) {
                runCatching { extractListSummaryFromFramesJson(jsonFile.readText(Charsets.UTF_8)) }.getOrNull()
            }?.let { parsed ->
                duration = duration ?: parsed.durationSeconds ?: 0.0
                droneName = droneName ?: parsed.droneName ?: ""
                droneSerial = droneSerial ?: parsed.droneSerial ?: ""
            }
        }

        // Reuses an existing thumbnail or builds one from the start location read out of the JSON
        // file.
        ensureThumbnail(log.id, jsonFile = jsonFile, existingPath = thumbPath)?.let {
            thumbPath = it
        }

        // The record is written only when some value differs from what was loaded, so an unchanged
        // restore costs no database write.
        if (
            startMs != log.parseStartEpochMs ||
            thumbPath != log.parseThumbnailPath ||
            duration != log.parseDurationSeconds ||
            droneName != log.parseDroneName ||
            droneSerial != log.parseDroneSerial
        ) {
            flightLogRepository.updateParseCache(
                logId = log.id,
                parsedFramesJsonPath = path,
                parseSourceFingerprint = fp,
                parseSourceLastModified = lm,
                parseSourceFileSize = sz,
                parseStartEpochMs = startMs,
                parseThumbnailPath = thumbPath,
                parseDurationSeconds = duration,
                parseDroneName = droneName,
                parseDroneSerial = droneSerial,
            )
        }

        _parseCache.update {
            it + (log.id to ParsedFlightLogCache(
                contentFingerprint = fp,
                localFramesJsonPath = jsonFile.absolutePath,
                framesJsonInline = null,
                sourceLastModified = lm,
                sourcePath = log.filePath,
                sourceFileSize = sz,
            ))
        }
        Timber.tag("FlightParse").i(
            "DB restore OK (chi path + startEpoch Room) — khong doc JSON vao RAM. id=%s jsonBytes=%d",
            log.id,
            jsonFile.length(),
        )
        return true
    }

    /**
     * Overwrites flight_parse_cache/<logId>.json and only then records its path and metadata, so
     * if the write throws the record is not updated.
     */
    private suspend fun persistDbLogParseCache(
        logId: String,
        framesJson: String,
        contentFingerprint: String,
        sourceLastModified: Long,
        sourceFileSize: Long,
        parseStartEpochMs: Long?,
        parseThumbnailPath: String?,
        parseDurationSeconds: Double,
        parseDroneName: String,
        parseDroneSerial: String,
    ) {
        flightParseCacheDir().mkdirs()
        val jsonFile = File(flightParseCacheDir(), "$logId.json")
        withContext(Dispatchers.IO) {
            jsonFile.writeText(framesJson, Charsets.UTF_8)
        }
        flightLogRepository.updateParseCache(
            logId = logId,
            parsedFramesJsonPath = jsonFile.absolutePath,
            parseSourceFingerprint = contentFingerprint,
            parseSourceLastModified = sourceLastModified,
            parseSourceFileSize = sourceFileSize,
            parseStartEpochMs = parseStartEpochMs,
            parseThumbnailPath = parseThumbnailPath,
            parseDurationSeconds = parseDurationSeconds,
            parseDroneName = parseDroneName,
            parseDroneSerial = parseDroneSerial,
        )
    }

    /**
     * Returns the existing path if that file exists, then the cached thumbnail file for the log
     * id. Otherwise it reads the start location from the in-memory JSON, or else from the file,
     * and downloads a thumbnail; it returns null when no location can be found.
     */
    private suspend fun ensureThumbnail(
        logId: String,
        framesJson: String? = null,
        jsonFile: File? = null,
        existingPath: String? = null,
    ): String? {
        if (existingPath != null && File(existingPath).exists()) {
            return existingPath
        }
        val dir = flightParseCacheDir()
        val cached = FlightLogSatelliteThumbnailCache.thumbnailFile(dir, logId)
        if (cached.exists()) return cached.absolutePath

        // When both framesJson and jsonFile are passed, framesJson wins; the pair's first value is
        // used as latitude and its second as longitude.
        val start = when {
            framesJson != null -> {
                FramesJsonFlightAnalytics.extractStartLocationFromFramesJson(framesJson)
            }
            jsonFile != null -> FramesJsonStartLocationReader.extractStartLocationFromFile(jsonFile)
            else -> null
        } ?: return null

        return FlightLogSatelliteThumbnailCache.downloadAndCache(
            cacheDir = dir,
            logId = logId,
            lat = start.first,
            lon = start.second,
        )
    }

    /**
     * Does nothing if the record already has SKIPPED_NO_GPS status, so repeated calls emit the
     * file name once. Otherwise it clears both RAM maps, deletes the log's JSON and thumbnail
     * files, sets the status and keeps only the source modified time and size on the record.
     */
    private suspend fun skipLogWithoutGps(
        log: FlightLogItem,
        sourceLastModified: Long?,
        sourceFileSize: Long?,
    ) {
        val current = flightLogRepository.getFlightLogById(log.id)
        if (current?.status == FlightLogStatus.SKIPPED_NO_GPS) return

        val fileName = File(log.filePath).name
        _parseCache.update { it - log.id }
        _startEpochMs.update { it - log.id }
        flightParseCacheDir().mkdirs()
        File(flightParseCacheDir(), "${log.id}.json").delete()
        log.parsedFramesJsonPath?.let { File(it).delete() }
        log.parseThumbnailPath?.let { File(it).delete() }
        FlightLogSatelliteThumbnailCache.thumbnailFile(flightParseCacheDir(), log.id).delete()
        flightLogRepository.markStatus(log.id, FlightLogStatus.SKIPPED_NO_GPS)
        // Only when both values are known does the record get the source metadata and the cleared
        // path, fingerprint, start time and thumbnail; otherwise updateParseCache is not called.
        if (sourceLastModified != null && sourceFileSize != null) {
            flightLogRepository.updateParseCache(
                logId = log.id,
                parsedFramesJsonPath = null,
                parseSourceFingerprint = null,
                parseSourceLastModified = sourceLastModified,
                parseSourceFileSize = sourceFileSize,
                parseStartEpochMs = null,
                parseThumbnailPath = null,
            )
        }
        // May suspend while a subscriber's buffer is full.
        _skippedNoGpsFileNames.emit(fileName)
        Timber.tag("FlightParse").i("Skipped log without GPS: %s", fileName)
    }

    private suspend fun parseLogItemToCache(log: FlightLogItem): FlightLogEnsureParsedOutcome {
        // The status on the item passed in short-circuits before any cache or file work.
        if (log.status == FlightLogStatus.SKIPPED_NO_GPS) {
            return FlightLogEnsureParsedOutcome.SkippedNoGps(File(log.filePath).name)
        }
        val cached = _parseCache.value[log.id]
        // canSkipParse returns true only for a non-null entry, so cached is non-null here.
        if (canSkipParse(log, cached)) {
            Timber.tag("FlightParse").d("Bo qua parse (RAM cache hop le): id=%s", log.id)
            maybeBackfillListSummaryFromCachedJson(log, cached!!)
            return FlightLogEnsureParsedOutcome.Ready(cached)
        }
        if (tryRestoreParseFromPersistence(log)) {
            // If the entry is gone by now, this falls back to NotAvailable with its default
            // reason.
            return _parseCache.value[log.id]?.let { FlightLogEnsureParsedOutcome.Ready(it) }
                ?: FlightLogEnsureParsedOutcome.NotAvailable()
        }
        // Re-reads the record, because the item passed in may be stale and the restore attempt may
        // just have marked it skipped.
        val current = flightLogRepository.getFlightLogById(log.id)
        if (current?.status == FlightLogStatus.SKIPPED_NO_GPS) {
            return FlightLogEnsureParsedOutcome.SkippedNoGps(File(log.filePath).name)
        }
        val file = File(log.filePath)
        if (!file.exists()) {
            Timber.tag("FlightParse").w("File missing: %s", log.filePath)
            return FlightLogEnsureParsedOutcome.NotAvailable(FlightLogEnsureParsedOutcome.FailureReason.FileMissing)
        }

        // The whole source file is held in memory for fingerprinting and parsing.
        val bytes = withContext(Dispatchers.IO) {
            file.readBytes()
        }
        val lastModified = file.lastModified()
        val fileSize = file.length()
        val sourcePath = log.filePath
        val fingerprint = fingerprintBytes(bytes)

        // Same content and path as the RAM entry but different metadata, for example a file
        // re-copied with a new modified time: the entry's metadata is refreshed and reused without
        // a native parse.
        val existing = _parseCache.value[log.id]
        if (existing != null && existing.contentFingerprint == fingerprint && existing.sourcePath == sourcePath) {
            val metadataChanged =
                existing.sourceLastModified != lastModified ||
                existing.sourceFileSize != fileSize
            if (metadataChanged) {
                _parseCache.update {
                    it + (log.id to existing.copy(
                        sourceLastModified = lastModified,
                        sourceFileSize = fileSize,
                    ))
                }
            }
            maybeBackfillListSummaryFromCachedJson(log, existing)
            return FlightLogEnsureParsedOutcome.Ready(existing)
        }

        Timber.tag("FlightParse").w(
            "BAT DAU native parse (TXT->JSON): id=%s path=%s byteSize=%d fp=%s — restore persist da fail hoac cache RAM het han.",
            log.id,
            log.filePath,
            bytes.size,
            fingerprint,
        )
        val key = "YOUR_DJI_APP_KEY".takeIf { it.isNotBlank() }
        // Each of the three failure outcomes maps to its own NotAvailable reason; only Success
        // falls through to build the ready entry below.
        when (
            val outcome = withContext(Dispatchers.IO) {
                parseDjiFlightLogToFramesJson(bytes = bytes, apiKey = key)
            }
        ) {
            DjiFlightLogParseOutcome.NativeLibraryMissing -> {
                Timber.tag("FlightParse").w("Native library missing")
                return FlightLogEnsureParsedOutcome.NotAvailable(FlightLogEnsureParsedOutcome.FailureReason.NativeLibraryMissing)
            }
            is DjiFlightLogParseOutcome.NeedsNetworkForKeychain -> {
                Timber.tag("FlightParse").w("Needs network for keychain. logVersion=%d", outcome.logVersion)
                return FlightLogEnsureParsedOutcome.NotAvailable(FlightLogEnsureParsedOutcome.FailureReason.NeedsNetworkForKeychain)
            }
            is DjiFlightLogParseOutcome.Failure -> {
                Timber.tag("FlightParse").w("Parse failed: %s", outcome.message)
                return FlightLogEnsureParsedOutcome.NotAvailable(FlightLogEnsureParsedOutcome.FailureReason.ParseFailure)
            }
            is DjiFlightLogParseOutcome.Success -> {
                // The GPS check runs before the JSON is persisted or any thumbnail is fetched.
                if (!FramesJsonGpsValidator.hasValidGpsCoordinates(outcome.framesJson)) {
                    skipLogWithoutGps(log, lastModified, file.length())
                    return FlightLogEnsureParsedOutcome.SkippedNoGps(File(log.filePath).name)
                }

                // Missing summary values are stored as 0.0 and "" so later backfill checks treat
                // them as filled.
                val startMs = applyStartEpochFromFramesJson(log.id, outcome.framesJson)
                val listSummary = extractListSummaryFromFramesJson(outcome.framesJson)
                val thumbPath = ensureThumbnail(log.id, framesJson = outcome.framesJson)
                persistDbLogParseCache(
                    logId = log.id,
                    framesJson = outcome.framesJson,
                    contentFingerprint = fingerprint,
                    sourceLastModified = lastModified,
                    sourceFileSize = file.length(),
                    parseStartEpochMs = startMs,
                    parseThumbnailPath = thumbPath,
                    parseDurationSeconds = listSummary.durationSeconds ?: 0.0,
                    parseDroneName = listSummary.droneName.orEmpty(),
                    parseDroneSerial = listSummary.droneSerial.orEmpty(),
                )
            }
        }

        // Same path that persistDbLogParseCache just wrote, so the entry points at the persisted
        // file.
        val jsonFile = File(flightParseCacheDir(), "${log.id}.json")
        val ready = ParsedFlightLogCache(
            contentFingerprint = fingerprint,
            localFramesJsonPath = jsonFile.absolutePath,
            framesJsonInline = null,
            sourceLastModified = lastModified,
            sourcePath = sourcePath,
            sourceFileSize = file.length(),
        )
        _parseCache.update { it + (log.id to ready) }
        Timber.tag("FlightParse").i(
            "Persist DB parse OK: id=%s json=%s lm=%s size=%s (RAM chi giu path)",
            log.id,
            ready.localFramesJsonPath,
            lastModified,
            file.length(),
        )
        return FlightLogEnsureParsedOutcome.Ready(_parseCache.value[log.id]!!)
    }

    // One mutex per log id so concurrent requests for the same log parse it only once.
    internal suspend fun parseLogItemToCacheWithLock(log: FlightLogItem): FlightLogEnsureParsedOutcome {
        // The standard ConcurrentMap.getOrPut stores via putIfAbsent, so racing callers share one
        // stored Mutex even if more than one gets constructed.
        val mutex = parseLocks.getOrPut(log.id) { Mutex() }
        return mutex.withLock {
            parseLogItemToCache(log)
        }
    }

    /**
     * Metrics and device info are parsed separately, so one failing leaves the other usable.
     * Duration is kept only if finite and at least 0 (NaN or -1.0 become null), and a name or
     * serial that is blank after trimming becomes null.
     */
    internal fun extractListSummaryFromFramesJson(framesJson: String): FlightListParseSummary {
        val metrics = runCatching { FramesJsonFlightAnalytics.parseMetrics(framesJson) }.getOrNull()
        val duration = metrics?.maxFlyTimeSeconds?.takeIf { it.isFinite() && it >= 0.0 }
        val deviceInfo = runCatching { FramesJsonFlightAnalytics.parseDeviceInfo(framesJson) }.getOrNull()
        return FlightListParseSummary(
            durationSeconds = duration,
            droneName = deviceInfo?.droneName?.trim()?.takeIf { it.isNotEmpty() },
            droneSerial = deviceInfo?.droneSerial?.trim()?.takeIf { it.isNotEmpty() },
        )
    }

    /**
     * Fills the summary fields on the record from the cached JSON. It returns early when duration
     * is set and either the name or the serial is set, or when no JSON file can be found.
     */
    private suspend fun maybeBackfillListSummaryFromCachedJson(log: FlightLogItem, cache: ParsedFlightLogCache) {
        // Prefers the stored record and falls back to the item passed in when there is none.
        val current = flightLogRepository.getFlightLogById(log.id) ?: log
        if (current.parseDurationSeconds != null &&
            (current.parseDroneName != null || current.parseDroneSerial != null)
        ) {
            return
        }

        // The cache entry's path is tried before the record's.
        val jsonPath = cache.localFramesJsonPath ?: current.parsedFramesJsonPath ?: return
        val file = File(jsonPath)
        if (!file.exists()) return

        val summary = withContext(Dispatchers.IO) {
            runCatching { extractListSummaryFromFramesJson(file.readText(Charsets.UTF_8)) }.getOrNull()
        } ?: return

        // Values already on the record are kept; the summary only fills the nulls, with 0.0 and ""
        // for anything it also lacks.
        flightLogRepository.updateParseCache(
            logId = current.id,
            parsedFramesJsonPath = current.parsedFramesJsonPath ?: jsonPath,
            parseSourceFingerprint = current.parseSourceFingerprint ?: cache.contentFingerprint,
            parseSourceLastModified = current.parseSourceLastModified ?: cache.sourceLastModified,
            parseSourceFileSize = current.parseSourceFileSize ?: cache.sourceFileSize,
            parseStartEpochMs = current.parseStartEpochMs,
            parseThumbnailPath = current.parseThumbnailPath,
            parseDurationSeconds = current.parseDurationSeconds ?: summary.durationSeconds ?: 0.0,
            parseDroneName = current.parseDroneName ?: summary.droneName.orEmpty(),
            parseDroneSerial = current.parseDroneSerial ?: summary.droneSerial.orEmpty(),
        )
        Timber.tag("FlightParse").i(
            "Backfill list summary OK: id=%s duration=%s drone=%s serial=%s",
            current.id,
            current.parseDurationSeconds ?: summary.durationSeconds,
            current.parseDroneName ?: summary.droneName,
            current.parseDroneSerial ?: summary.droneSerial,
        )
    }

    /**
     * Publishes the start time when one is found; on failure it logs the date-time candidates
     * instead and returns null.
     */
    private fun applyStartEpochFromFramesJson(recentLogId: String, framesJson: String): Long? {
        val parsed = FramesJsonFlightAnalytics.extractStartEpochMsFromFramesJson(framesJson)
        if (parsed == null) {
            Timber.tag("FlightSync").w(
                "Extract start time failed. logId=%s dateTime candidates (from frame 2)=%s",
                recentLogId,
                FramesJsonFlightAnalytics.debugDateTimeCandidatesFromFramesJson(framesJson)
            )
        }
        if (parsed != null) {
            _startEpochMs.update { it + (recentLogId to parsed) }
        }
        return parsed
    }

    /**
     * Size in bytes plus CRC32, for example 1024 bytes with CRC 305419896 gives "1024_305419896".
     */
    private fun fingerprintBytes(bytes: ByteArray): String {
        val crc = CRC32()
        crc.update(bytes)
        return "${bytes.size}_${crc.value}"
    }

    override suspend fun ensureParsed(log: FlightLogItem): FlightLogEnsureParsedOutcome =
        parseLogItemToCacheWithLock(log)

    /**
     * Filters against one snapshot of the RAM cache and launches every pending log at once with no
     * concurrency cap. Under coroutineScope, one exception cancels its siblings and is rethrown,
     * and finally resets the flag in every case.
     */
    override suspend fun prefetchParses(logs: List<FlightLogItem>) {
        val cacheSnapshot = _parseCache.value
        val pending = logs.filter { log -> !canSkipParse(log, cacheSnapshot[log.id]) }
        // With nothing pending, isPrefetching is never raised.
        if (pending.isEmpty()) return
        _isPrefetching.value = true
        try {
            coroutineScope {
                pending.map { log ->
                    async { parseLogItemToCacheWithLock(log) }
                }.awaitAll()
            }
        } finally {
            _isPrefetching.value = false
        }
    }

    override suspend fun resolveFlightLogForParse(
        id: String,
        filePath: String,
        detectedAtEpochMs: Long,
        status: FlightLogStatus,
    ): FlightLogItem {
        // The stored item is preferred. The fallback is built from the arguments with an empty
        // pilotId and is not saved here.
        return flightLogRepository.getFlightLogById(id)
            ?: FlightLogItem(
                id = id,
                filePath = filePath,
                detectedAt = Instant.ofEpochMilli(detectedAtEpochMs),
                status = status,
                pilotId = "",
            )
    }
}
