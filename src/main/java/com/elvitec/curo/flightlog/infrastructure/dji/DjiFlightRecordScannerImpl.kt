/*
 * Finds DJI flight record directories across the device's storage volumes and reads metadata for
 * the record files in them, using plain java.io.File calls on the IO dispatcher. Every public
 * entry point first checks all-files access through the storage access port and returns an empty
 * or null result without it. Directory discovery gathers storage roots, joins them with known DJI
 * relative paths and the GS RTK location, and keeps only existing directories, ranked by how many
 * valid record files each holds. Listing walks that ranking, turns matching .txt files into
 * DjiFlightRecordFile values, and drops duplicates across volumes.
 */
package com.elvitec.curo.flightlog.infrastructure.dji

import android.content.Context
import android.os.Environment
import com.elvitec.curo.flightlog.domain.dji.DjiFlightRecordLocations
import com.elvitec.curo.flightlog.domain.dji.DjiPilot2FlightRecordPaths
import com.elvitec.curo.flightlog.domain.dji.DjiStorageVolumeRoots
import com.elvitec.curo.flightlog.domain.model.DjiFlightRecordFile
import com.elvitec.curo.flightlog.domain.repo.DjiFlightRecordScannerPort
import com.elvitec.curo.flightlog.domain.repo.DjiFlightRecordStorageAccessPort
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * 基于 File API 扫描 DJI FlightRecord 目录。
 * [resolveFlightRecordDirectory] 返回已发现记录最多的目录。
 */
@Singleton
class DjiFlightRecordScannerImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val storageAccess: DjiFlightRecordStorageAccessPort,
) : DjiFlightRecordScannerPort {

    /**
     * Returns the top-ranked directory, or null when none was found or access is missing.
     */
    override suspend fun resolveFlightRecordDirectory(): String? =
        resolveFlightRecordDirectories().firstOrNull()

    override suspend fun resolveFlightRecordDirectories(): List<String> =
        withContext(Dispatchers.IO) {
            if (!storageAccess.hasAllFilesAccess()) return@withContext emptyList()
            // Directories are already deduplicated by canonical path, and distinct() also removes
            // any repeated absolute path strings.
            resolveDirectoryFiles().map { it.absolutePath }.distinct()
        }

    override suspend fun listFlightRecordFiles(): List<DjiFlightRecordFile> =
        withContext(Dispatchers.IO) {
            if (!storageAccess.hasAllFilesAccess()) return@withContext emptyList()
            val roots = resolveDirectoryFiles()
            if (roots.isEmpty()) return@withContext emptyList()

            // Keyed by the canonical storage path so the same file seen through two volume paths
            // counts once; putIfAbsent keeps the copy from the higher-ranked directory, because
            // roots are visited in ranking order.
            val seen = LinkedHashMap<String, DjiFlightRecordFile>()
            roots.forEach { dir ->
                val listed = dir.listFiles()
                val txtFiles = listed
                    ?.filter { it.isFile && it.name.endsWith(".txt", ignoreCase = true) }
                    .orEmpty()
                val records = txtFiles
                    .filter { DjiPilot2FlightRecordPaths.isFlightRecordFileName(it.name) }
                    .mapNotNull { file ->
                        file.toMetadata()
                    }
                records.forEach { record ->
                    seen.putIfAbsent(
                        DjiPilot2FlightRecordPaths.canonicalStoragePath(record.absolutePath),
                        record,
                    )
                }
                // Directories with no .txt files are skipped in the log.
                if (txtFiles.isNotEmpty()) {
                    Timber.tag(TAG).d(
                        "Scan FlightRecord dir=%s exists=%s listFilesNull=%s totalTxt=%d matched=%d access=%s sample=%s",
                        dir.absolutePath,
                        dir.exists(),
                        listed == null,
                        txtFiles.size,
                        records.size,
                        storageAccess.hasAllFilesAccess(),
                        txtFiles.take(3).joinToString(",") { it.name },
                    )
                }
            }
            // Newest records come first; lastModified is 0 for a file whose time cannot be read,
            // so such entries sort last.
            seen.values.sortedByDescending { it.lastModifiedEpochMs }
        }

    override suspend fun readFileMetadata(absolutePath: String): DjiFlightRecordFile? =
        withContext(Dispatchers.IO) {
            if (!storageAccess.hasAllFilesAccess()) return@withContext null
            val file = File(absolutePath).takeIf { it.isFile } ?: return@withContext null
            // Applies the same file name rule as the directory scan, so a path outside that naming
            // pattern yields null even if the file exists.
            if (!DjiPilot2FlightRecordPaths.isFlightRecordFileName(file.name)) return@withContext null
            file.toMetadata()
        }

    /**
     * Ranks candidate directories, or falls back to the default pilot directory when no candidate
     * exists.
     */
    private fun resolveDirectoryFiles(): List<File> {
        val roots = collectStorageRoots()
        // 记录文件多的目录优先，数量相同时按已知目录排序
        val candidates = roots.flatMap { root ->
            DjiFlightRecordLocations.RELATIVE_FLIGHT_RECORD_DIRS.map { relative ->
                File(root, relative)
            }
        }.plus(
            roots.mapNotNull { root ->
                DjiFlightRecordLocations.resolveGsRtkRecordDir(root)
            },
        ).distinctBy { file -> runCatching { file.canonicalPath }.getOrElse { file.absolutePath } }
            .filter { it.isDirectory }
            .distinctBy { file -> runCatching { file.canonicalPath }.getOrElse { file.absolutePath } }
            .sortedWith(
                compareByDescending<File> { dir ->
                    dir.listFiles()?.count { file ->
                        file.isFile && DjiPilot2FlightRecordPaths.isFlightRecordFileName(file.name)
                    } ?: 0
                }.thenBy { dir ->
                    when {
                        // Tie-break rank: a path containing tcp_769 gets 0, the pilot FlightRecord
                        // path 1, any other 2. With two directories of 5 records each, the tcp_769
                        // one comes first; sortedWith is stable, so remaining ties keep candidate
                        // order.
                        dir.absolutePath.contains("tcp_769") -> 0
                        dir.absolutePath.contains("DJI/com.dji.industry.pilot/FlightRecord") -> 1
                        else -> 2
                    }
                },
            )

        if (candidates.isNotEmpty()) {
            return candidates
        }

        // Reached only when no candidate directory exists; the default pilot path sits under
        // primary external storage.
        val fallback = File(
            Environment.getExternalStorageDirectory(),
            "DJI/com.dji.industry.pilot/FlightRecord",
        )
        // The directory is created only when access is granted, so later scans find an existing,
        // empty directory.
        if (storageAccess.hasAllFilesAccess() && !fallback.exists()) {
            fallback.mkdirs()
        }
        // Yields an empty list if mkdirs failed or access was missing.
        return listOfNotNull(fallback.takeIf { it.isDirectory })
    }

    /**
     * Collects storage roots from several sources in insertion order, keeping the first occurrence
     * of each.
     */
    private fun collectStorageRoots(): List<File> {
        val roots = linkedSetOf<File>()
        Environment.getExternalStorageDirectory()?.let { roots.add(it) }
        DjiStorageVolumeRoots.STATIC_PATHS.forEach { path -> roots.add(File(path)) }

        // Each source is wrapped in runCatching so an exception from one does not discard roots
        // already gathered from the others.
        runCatching {
            context.getExternalFilesDirs(null)
                ?.filterNotNull()
                ?.mapNotNull { dir ->
                    DjiStorageVolumeRoots.volumeRootFromAppExternalFilesDir(dir.absolutePath)
                }
                ?.forEach { path -> roots.add(File(path)) }
        }

        runCatching {
            File("/storage").listFiles()
                ?.filter { it.isDirectory && DjiStorageVolumeRoots.shouldIncludeStorageChild(it.name) }
                ?.forEach { roots.add(it) }
        }

        // Paths that are not existing directories are dropped, and aliases of one volume collapse
        // to the first root by canonical path; absolutePath is used when canonicalPath throws.
        return roots
            .filter { it.isDirectory }
            .distinctBy { file -> runCatching { file.canonicalPath }.getOrElse { file.absolutePath } }
    }

    /**
     * Returns null if the file vanished or is no longer a regular file between listing and
     * reading.
     */
    private fun File.toMetadata(): DjiFlightRecordFile? {
        if (!exists() || !isFile) return null
        return DjiFlightRecordFile(
            absolutePath,
            name,
            lastModified(),
            length(),
        )
    }

    companion object {
        private const val TAG = "DjiFlightScan"
    }
}
