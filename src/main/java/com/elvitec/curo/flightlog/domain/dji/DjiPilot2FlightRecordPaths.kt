package com.elvitec.curo.flightlog.domain.dji

import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

object DjiPilot2FlightRecordPaths {
    const val PACKAGE_DIR = "com.dji.industry.pilot"
    const val RECORD_DIR_NAME = "FlightRecord"

    /** Relative path segment (no volume prefix). */
    const val RELATIVE_PATH = "DJI/$PACKAGE_DIR/$RECORD_DIR_NAME"

    const val FILE_NAME_PREFIX = "DJIFlightRecord_"

    /** Date as `yyyy-MM-dd` right after the prefix. */
    private val FLIGHT_DATE_HYPHEN = Regex("""(?i)DJIFlightRecord_(\d{4}-\d{2}-\d{2})""")

    /** Date as eight digits right after the prefix. */
    private val FLIGHT_DATE_COMPACT = Regex("""(?i)DJIFlightRecord_(\d{8})""")

    /** Captures hour, minute and second as groups 1 to 3, from `[HH-mm-ss]`. */
    private val FLIGHT_TIME_BRACKET = Regex("""\[(\d{2})-(\d{2})-(\d{2})]""")

    private val COMPACT_DATE = DateTimeFormatter.ofPattern("yyyyMMdd")

    fun isFlightRecordFileName(name: String): Boolean =
        name.endsWith(".txt", ignoreCase = true) &&
            name.contains(FILE_NAME_PREFIX, ignoreCase = true)

    /** Parses the flight date encoded in a DJIFlightRecord_* filename, if present. */
    fun flightLocalDateFromFileName(name: String): LocalDate? {
        FLIGHT_DATE_HYPHEN.find(name)?.groupValues?.getOrNull(1)?.let { raw ->
            runCatching { LocalDate.parse(raw) }.getOrNull()?.let { return it }
        }
        FLIGHT_DATE_COMPACT.find(name)?.groupValues?.getOrNull(1)?.let { raw ->
            runCatching { LocalDate.parse(raw, COMPACT_DATE) }.getOrNull()?.let { return it }
        }
        return null
    }

    /**
     * Best-effort timestamp from the date and time encoded in a flight record filename;
     * the time falls back to midnight. Returns null when no date segment is present.
     */
    fun flightInstantFromFileName(
        name: String,
        zone: ZoneId = ZoneId.systemDefault()
    ): Instant? {
        val localDate = flightLocalDateFromFileName(name) ?: return null
        val time = FLIGHT_TIME_BRACKET.find(name)?.destructured?.let { (h, m, s) ->
            runCatching {
                LocalTime.of(h.toInt(), m.toInt(), s.toInt())
            }.getOrNull()
        } ?: LocalTime.MIDNIGHT
        return localDate.atTime(time).atZone(zone).toInstant()
    }

    /** Convenience for absolute paths: parses the date from the basename. */
    fun flightLocalDateFromPath(filePath: String): LocalDate? =
        flightLocalDateFromFileName(filePath.substringAfterLast('/'))

    /**
     * Equivalent absolute paths for dedupe: the same file may be reached under
     * several storage aliases.
     */
    fun storagePathAliases(absolutePath: String): List<String> {
        val normalized = absolutePath.trimEnd(*charArrayOf())
        val aliases = linkedSetOf(absolutePath, normalized)
        val roots = listOf(
            "/sdcard",
            "/storage/sdcard",
            "/storage/emulated/0"
        )
        val matchedRoot = roots.firstOrNull { root ->
            normalized == root || normalized.startsWith("$root/")
        } ?: return aliases.toList()
        val suffix = normalized.removePrefix(matchedRoot)
        for (root in roots) {
            aliases.add("$root$suffix")
        }
        return aliases.toList()
    }

    fun canonicalStoragePath(absolutePath: String): String {
        val n = absolutePath.trimEnd(*charArrayOf())
        return when {
            n == "/sdcard" || n.startsWith("/sdcard/") ->
                n.replaceFirst("/sdcard", "/storage/emulated/0")
            n == "/storage/sdcard" || n.startsWith("/storage/sdcard/") ->
                n.replaceFirst("/storage/sdcard", "/storage/emulated/0")
            else -> n
        }
    }
}
