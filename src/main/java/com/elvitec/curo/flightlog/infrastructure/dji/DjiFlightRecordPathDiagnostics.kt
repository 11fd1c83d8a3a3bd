/*
 * Probes a fixed list of DJI-related folders under every storage root it can find and turns the
 * result into a JSON report saying which folders exist, can be read and hold flight-record text
 * files. report() is the only entry point: it throttles by time, then builds the report, saves it
 * in app-private storage, logs it to Timber and, once for the life of this singleton, sends keys,
 * breadcrumbs and a non-fatal to Crashlytics. The builder takes its roots from collectStorageRoots
 * and its per-folder facts from probeDirectory. Later steps only read the JSON back by key name,
 * so key strings must match between builder and readers. Two volatile fields hold the throttle
 * time and the Crashlytics flag.
 */
package com.elvitec.curo.flightlog.infrastructure.dji

import android.content.Context
import android.os.Build
import android.os.Environment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.elvitec.curo.flightlog.domain.dji.DjiFlightRecordLocations
import com.elvitec.curo.flightlog.domain.dji.DjiPilot2FlightRecordPaths
import com.elvitec.curo.flightlog.domain.dji.DjiStorageVolumeRoots
import com.elvitec.curo.flightlog.infrastructure.logging.CrashlyticsReporter
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber

/**
 * Forensic DJI storage mapping for the import pipeline. Each report:
 * - writes a local JSON (latest) and appends to a history log under [Context.getFilesDir]/diagnostics;
 * - logs a summary and non-empty candidates to Timber;
 * - once per session, sets Crashlytics custom keys, breadcrumb logs and records a non-fatal exception.
 *
 * Rate-limited, except for the reasons in [FORCE_REPORT_REASONS].
 */
@Singleton
class DjiFlightRecordPathDiagnostics @Inject constructor(
    @ApplicationContext private val context: Context,
    private val storageAccess: DjiFlightRecordStorageAccess,
) {
    /**
     * Wall-clock time of the last report that ran. Starting at 0 lets the first non-forced call
     * through, because now minus 0 is far above the five-minute interval.
     */
    @Volatile
    private var lastReportEpochMs: Long = 0L

    /**
     * Set before the Crashlytics calls are made, so a push that fails still uses up the single
     * send for this instance.
     */
    @Volatile
    private var reportedToCrashlyticsThisSession = false

    /**
     * Forced reasons skip the interval check but still reset lastReportEpochMs, so they restart
     * the window for other callers. Example: a normal call at 0 min runs, one at 4 min is skipped,
     * a forced call at 4 min runs, and a normal call at 8 min is skipped because only 4 minutes
     * have passed since the forced one.
     */
    suspend fun report(reason: String) {
        // Probing, listing and file writes all block, so the whole report runs on the IO
        // dispatcher.
        withContext(Dispatchers.IO) {
            val now = System.currentTimeMillis()
            if (reason !in FORCE_REPORT_REASONS &&
                now - lastReportEpochMs < MIN_REPORT_INTERVAL_MS
            ) {
                return@withContext
            }
            lastReportEpochMs = now
            val payload = buildReport(reason)
            writeLocalReport(payload)
            logToTimber(payload)
            pushToCrashlyticsIfNeeded(payload)
        }
    }

    /**
     * Builds the path without checking it. The file exists only after writeLocalReport has
     * succeeded at least once.
     */
    fun latestLocalReportPath(): String {
        return File(File(context.filesDir, DIAGNOSTICS_DIR), LATEST_JSON).absolutePath
    }

    /**
     * bestCandidate is the directory with the most flight-record files. maxByOrNull keeps the
     * first of equal maxima, which is the one earliest by path because candidates are sorted. If
     * no folder has any, it is null, and put() with a null value leaves the key out of the JSON.
     */
    private fun buildReport(reason: String): JSONObject {
        val hasAllFilesAccess = storageAccess.hasAllFilesAccess()
        val candidates = probeCandidates(hasAllFilesAccess)
        val bestCandidate = candidates
            .filter { it.getBoolean("isDirectory") && it.getInt("flightRecordTxtCount") > 0 }
            .maxByOrNull { it.getInt("flightRecordTxtCount") }
        // The primary path is checked only under the main external storage directory. It counts as
        // existing only if that exact absolute path appears among the probed candidates as a
        // directory.
        val primary = File(Environment.getExternalStorageDirectory(), "DJI/com.dji.industry.pilot/FlightRecord")
        val primaryProbe = candidates.firstOrNull {
            it.getString("path") == primary.absolutePath && it.getBoolean("isDirectory")
        }

        return JSONObject()
            .put("reason", reason)
            .put("timestampEpochMs", System.currentTimeMillis())
            .put("sdkInt", Build.VERSION.SDK_INT)
            .put("manufacturer", Build.MANUFACTURER)
            .put("model", Build.MODEL)
            .put("hasAllFilesAccess", hasAllFilesAccess)
            .put("externalStorageDir", Environment.getExternalStorageDirectory()?.absolutePath)
            .put("expectedRelativePath", "DJI/com.dji.industry.pilot/FlightRecord")
            .put("expectedFlyRelativePath", "Android/data/dji.go.v5/files/FlightRecord")
            .put("expectedGsRtkRelativePath", "DJI/dji.prof.mg.gsp/LOG/tcp_769")
            .put("resolvedPrimaryPath", primary.absolutePath)
            .put(
                "resolvedFlyPath",
                File(Environment.getExternalStorageDirectory(), "Android/data/dji.go.v5/files/FlightRecord")
                    .absolutePath,
            )
            .put("resolvedPrimaryExists", primaryProbe?.optBoolean("exists") ?: false)
            .put("bestCandidatePath", bestCandidate?.optString("path"))
            .put("bestCandidateFlightRecordTxtCount", bestCandidate?.optInt("flightRecordTxtCount") ?: 0)
            .put("storageRoots", JSONArray(collectStorageRoots()))
            .put("candidates", JSONArray(candidates))
    }

    /**
     * A linked set removes duplicate roots and keeps the order they were found in. Each lookup
     * that can throw sits in its own runCatching, so a failure drops only that source. The final
     * filter keeps only roots that are real directories right now.
     */
    private fun collectStorageRoots(): List<String> {
        val roots = linkedSetOf<String>()
        Environment.getExternalStorageDirectory()?.absolutePath?.let(roots::add)
        DjiStorageVolumeRoots.STATIC_PATHS.forEach(roots::add)
        runCatching {
            // Entries can be null for volumes that are not available. Those entries, and any the
            // helper maps to null, are dropped by mapNotNull.
            context.getExternalFilesDirs(null)
                ?.mapNotNull { dir ->
                    dir?.absolutePath?.let { DjiStorageVolumeRoots.volumeRootFromAppExternalFilesDir(it) }
                }
                ?.forEach(roots::add)
        }
        runCatching {
            // listFiles returns null when /storage cannot be listed, and the safe calls then add
            // nothing.
            File("/storage").listFiles()
                ?.filter { it.isDirectory && DjiStorageVolumeRoots.shouldIncludeStorageChild(it.name) }
                ?.map { it.absolutePath }
                ?.forEach(roots::add)
        }
        return roots.filter { File(it).isDirectory }
    }

    /**
     * Each relative path is joined to each root whether or not it exists, so missing folders show
     * up in the report as exists=false. Example: 2 roots and the 16 fixed paths give 32 entries
     * before the DJI children are added.
     */
    private fun probeCandidates(hasAllFilesAccess: Boolean): List<JSONObject> {
        val relativePaths = linkedSetOf(
            "DJI/com.dji.industry.pilot/FlightRecord",
            "Android/data/dji.go.v5/files/FlightRecord",
            "DJI/dji.prof.mg.gsp/LOG/tcp_769",
            "DJI/com.dji.industry.pilot",
            "DJI/dji.go.v5",
            "DJI/dji.prof.mg.gsp",
            "DJI/dji.prof.mg.gsp/LOG",
            "DJI",
            "Android/data/com.dji.industry.pilot/files",
            "Android/data/com.dji.industry.pilot",
            "Android/data/dji.go.v5/files",
            "Android/data/dji.go.v5",
            "Android/media/com.dji.industry.pilot",
            "Android/media/dji.go.v5",
            "Android/data/dji.prof.mg.gsp",
            "Android/data/dji.prof.mg.gsp/files",
        ).apply {
            // Entries already in the fixed list are ignored because relativePaths is a set.
            addAll(DjiFlightRecordLocations.RELATIVE_FLIGHT_RECORD_DIRS)
        }
        // File equality is path-based, so the DJI folder added here and again through the "DJI"
        // relative path is probed once.
        val probed = linkedSetOf<File>()
        for (root in collectStorageRoots()) {
            for (relative in relativePaths) {
                probed.add(File(root, relative))
            }
            val djiDir = File(root, "DJI")
            if (djiDir.isDirectory) {
                probed.add(djiDir)
                djiDir.listFiles()
                    ?.filter { it.isDirectory }
                    ?.forEach { vendor ->
                        probed.add(vendor)
                        // Also probes FlightRecord inside every vendor folder, even when that
                        // child does not exist.
                        probed.add(File(vendor, "FlightRecord"))
                    }
            }
        }
        // Sorting by absolute path gives a stable order for the JSON and for the best-candidate
        // tie-break.
        return probed.sortedBy { it.absolutePath }.map { dir ->
            probeDirectory(dir, hasAllFilesAccess)
        }
    }

    /**
     * Without all-files access, canRead is forced to false and nothing is listed, so every count
     * is 0 even for folders that exist. listFilesNull is true only when access was granted and the
     * path is a directory but listing returned null. This separates an unreadable folder from an
     * empty one.
     */
    private fun probeDirectory(dir: File, hasAllFilesAccess: Boolean): JSONObject {
        val exists = dir.exists()
        val isDirectory = dir.isDirectory
        val canRead = hasAllFilesAccess && dir.canRead()
        val listFiles = if (hasAllFilesAccess && isDirectory) dir.listFiles() else null
        val txtFiles = listFiles
            ?.filter { it.isFile && it.name.endsWith(".txt", ignoreCase = true) }
            .orEmpty()
        // Only files already matched as .txt are passed to the name check, so flightRecordTxtCount
        // never exceeds txtCount.
        val flightRecordTxt = txtFiles.filter {
            DjiPilot2FlightRecordPaths.isFlightRecordFileName(it.name)
        }
        return JSONObject()
            .put("path", dir.absolutePath)
            .put("exists", exists)
            .put("isDirectory", isDirectory)
            .put("canRead", canRead)
            .put("listFilesNull", listFiles == null && isDirectory && hasAllFilesAccess)
            .put("txtCount", txtFiles.size)
            .put("flightRecordTxtCount", flightRecordTxt.size)
            .put(
                "sampleTxtNames",
                JSONArray(txtFiles.take(5).map { it.name }),
            )
            .put(
                "sampleFlightRecordNames",
                JSONArray(flightRecordTxt.take(5).map { it.name }),
            )
    }

    /**
     * The latest report is overwritten in pretty-printed form with an indent of 2. The history log
     * gets one compact line per report, followed by a separator. A failure is only logged, and the
     * Timber and Crashlytics steps still run.
     */
    private fun writeLocalReport(payload: JSONObject) {
        runCatching {
            val dir = File(context.filesDir, DIAGNOSTICS_DIR).apply { mkdirs() }
            val jsonFile = File(dir, LATEST_JSON)
            jsonFile.writeText(payload.toString(2))
            File(dir, HISTORY_LOG).appendText(payload.toString() + "\n---\n")
            Timber.tag(TAG).i("DJI path diagnostics saved: %s", jsonFile.absolutePath)
        }.onFailure { error ->
            Timber.tag(TAG).w(error, "Failed to write DJI path diagnostics file")
        }
    }

    private fun logToTimber(payload: JSONObject) {
        // The "none" fallback covers the case where bestCandidatePath was left out because no
        // folder held flight-record files.
        val bestPath = payload.optString("bestCandidatePath", "none")
        val bestCount = payload.optInt("bestCandidateFlightRecordTxtCount", 0)
        val primaryPath = payload.optString("resolvedPrimaryPath")
        val primaryExists = payload.optBoolean("resolvedPrimaryExists")
        Timber.tag(TAG).w(
            "reason=%s access=%s primary=%s exists=%s best=%s flightRecordTxt=%d candidates=%d",
            payload.optString("reason"),
            payload.optBoolean("hasAllFilesAccess"),
            primaryPath,
            primaryExists,
            bestPath,
            bestCount,
            payload.optJSONArray("candidates")?.length() ?: 0,
        )
        payload.optJSONArray("candidates")?.let { candidates ->
            for (i in 0 until candidates.length()) {
                val candidate = candidates.getJSONObject(i)
                // Only candidates that contain text files are logged, which keeps the many empty
                // or missing paths out of the log.
                if (candidate.optInt("flightRecordTxtCount") > 0 || candidate.optInt("txtCount") > 0) {
                    Timber.tag(TAG).w(
                        "candidate path=%s txt=%d flightRecordTxt=%d samples=%s",
                        candidate.optString("path"),
                        candidate.optInt("txtCount"),
                        candidate.optInt("flightRecordTxtCount"),
                        candidate.optJSONArray("sampleFlightRecordNames")?.toString(),
                    )
                }
            }
        }
    }

    /**
     * Runs at most once per instance, whatever reason reached report().
     */
    private fun pushToCrashlyticsIfNeeded(payload: JSONObject) {
        if (reportedToCrashlyticsThisSession) return
        reportedToCrashlyticsThisSession = true
        runCatching {
            FirebaseCrashlytics.getInstance().apply {
                setCustomKey("dji_has_all_files_access", payload.optBoolean("hasAllFilesAccess"))
                setCustomKey("dji_device_model", payload.optString("model"))
                setCustomKey("dji_primary_exists", payload.optBoolean("resolvedPrimaryExists"))
                // When there is no best candidate, optString yields an empty string. Otherwise the
                // path is cut to CRASHLYTICS_KEY_MAX characters.
                setCustomKey(
                    "dji_best_path",
                    payload.optString("bestCandidatePath").take(CRASHLYTICS_KEY_MAX),
                )
                setCustomKey(
                    "dji_best_flight_record_txt_count",
                    payload.optInt("bestCandidateFlightRecordTxtCount"),
                )
                log("DjiPathDiag: ${payload.optString("reason")}")
                log(
                    "DjiPathDiag primary=${payload.optString("resolvedPrimaryPath")} " +
                        "exists=${payload.optBoolean("resolvedPrimaryExists")} " +
                        "best=${payload.optString("bestCandidatePath")} " +
                        "count=${payload.optInt("bestCandidateFlightRecordTxtCount")}",
                )
                // Breadcrumbs cover only candidates with text files, in path order, and stop after
                // MAX_CRASHLYTICS_CANDIDATE_LOGS are logged.
                payload.optJSONArray("candidates")?.let { candidates ->
                    var logged = 0
                    for (i in 0 until candidates.length()) {
                        if (logged >= MAX_CRASHLYTICS_CANDIDATE_LOGS) break
                        val c = candidates.getJSONObject(i)
                        if (c.optInt("flightRecordTxtCount") > 0 || c.optInt("txtCount") > 0) {
                            logged++
                            log(
                                "DjiPathDiag candidate=${c.optString("path")} " +
                                    "flightRecordTxt=${c.optInt("flightRecordTxtCount")} " +
                                    "samples=${c.optJSONArray("sampleFlightRecordNames")}",
                            )
                        }
                    }
                }
                // The non-fatal carries a short summary, so the keys and breadcrumbs set above are
                // attached to one recorded event.
                recordException(
                    DjiFlightRecordPathDiagnosticException(
                        "primaryExists=${payload.optBoolean("resolvedPrimaryExists")} " +
                            "best=${payload.optString("bestCandidatePath")} " +
                            "flightRecordTxt=${payload.optInt("bestCandidateFlightRecordTxtCount")}",
                    ),
                )
            }
            CrashlyticsReporter.flush()
            Timber.tag(TAG).i("Crashlytics DJI path report queued reason=%s", payload.optString("reason"))
        }.onFailure { error ->
            Timber.tag(TAG).w(error, "Failed to push DJI path diagnostics to Crashlytics")
        }
    }

    companion object {
        private const val TAG = "DjiPathDiag"
        private const val DIAGNOSTICS_DIR = "diagnostics"
        private const val LATEST_JSON = "dji_flight_record_paths.json"
        private const val HISTORY_LOG = "dji_flight_record_paths.log"
        /**
         * 5 × 60 × 1000 = 300000 ms between non-forced reports.
         */
        private const val MIN_REPORT_INTERVAL_MS = 5 * 60 * 1000L
        private const val MAX_CRASHLYTICS_CANDIDATE_LOGS = 8
        private const val CRASHLYTICS_KEY_MAX = 900
        /**
         * Matched by exact string against the reason passed to report().
         */
        private val FORCE_REPORT_REASONS = setOf(
            "app_started",
            "storage_access_granted",
            "app_started_with_access",
        )
    }
}
