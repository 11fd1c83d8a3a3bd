/*
 * Locates DJI flight records and GS RTK logs below a storage root. The constants build the
 * relative paths, and RELATIVE_FLIGHT_RECORD_DIRS lists the candidate directories with Pilot 2
 * first, then Fly, then GS RTK. resolveGsRtkRecordDir first tries the exact GS RTK path. If that
 * fails, it walks each path segment with a case-insensitive child lookup.
 */
package com.elvitec.curo.flightlog.domain.dji

import java.io.File

/**
 * DJI aircraft flight records and GS RTK logs.
 *
 * - DJI Fly: Android/data/dji.go.v5/files/FlightRecord/
 * - DJI Pilot 2: DJI/com.dji.industry.pilot/FlightRecord/
 * - GS RTK: DJI/dji.prof.mg.gsp/LOG/tcp_769/
 */
object DjiFlightRecordLocations {
    const val FLY_PACKAGE = "dji.go.v5"
    const val PILOT2_PACKAGE = "com.dji.industry.pilot"
    const val GS_RTK_PACKAGE = "dji.prof.mg.gsp"

    const val RECORD_DIR_NAME = "FlightRecord"
    const val FLY_RELATIVE_PATH = "Android/data/$FLY_PACKAGE/files/$RECORD_DIR_NAME"
    const val PILOT2_RELATIVE_PATH = "DJI/$PILOT2_PACKAGE/$RECORD_DIR_NAME"
    const val GS_RTK_RELATIVE_PATH = "DJI/$GS_RTK_PACKAGE/LOG/tcp_769"

    /** Storage-root relative directories that may hold flight records. */
    val RELATIVE_FLIGHT_RECORD_DIRS = listOf(
        "DJI/$PILOT2_PACKAGE/$RECORD_DIR_NAME",
        "Android/data/$PILOT2_PACKAGE/files/DJI/$RECORD_DIR_NAME",
        "Android/data/$PILOT2_PACKAGE/files/$RECORD_DIR_NAME",
        "Android/media/$PILOT2_PACKAGE/DJI/$RECORD_DIR_NAME",
        "Android/media/$PILOT2_PACKAGE/$RECORD_DIR_NAME",
        FLY_RELATIVE_PATH,
        "Android/data/$FLY_PACKAGE/files/DJI/$RECORD_DIR_NAME",
        "Android/media/$FLY_PACKAGE/$RECORD_DIR_NAME",
        "Android/media/$FLY_PACKAGE/DJI/$RECORD_DIR_NAME",
        "DJI/$FLY_PACKAGE/$RECORD_DIR_NAME",
        GS_RTK_RELATIVE_PATH,
        "Android/data/$GS_RTK_PACKAGE/files/LOG/tcp_769",
        "Android/data/$GS_RTK_PACKAGE/files/$RECORD_DIR_NAME",
    )

    /**
     * Returns null as soon as any segment is missing. The fast path matches only the exact
     * spelling, so a tree such as dji/DJI.PROF.MG.GSP/log/TCP_769 is found only by the segment
     * walk.
     */
    fun resolveGsRtkRecordDir(storageRoot: File): File? {
        val direct = File(storageRoot, GS_RTK_RELATIVE_PATH)
        if (direct.isDirectory) return direct

        val djiDir = storageRoot.childDirectoryIgnoreCase("DJI") ?: return null
        val pkgDir = djiDir.childDirectoryIgnoreCase(GS_RTK_PACKAGE) ?: return null
        val logDir = pkgDir.childDirectoryIgnoreCase("LOG") ?: return null
        return logDir.childDirectoryIgnoreCase("tcp_769")
    }

    private fun File.childDirectoryIgnoreCase(name: String): File? {
        val exact = File(this, name)
        if (exact.isDirectory) return exact
        // listFiles returns null when the directory can't be listed, so this yields null. If
        // several entries differ only in case, the first one listed wins.
        return listFiles()?.firstOrNull { it.isDirectory && it.name.equals(name, ignoreCase = true) }
    }
}
