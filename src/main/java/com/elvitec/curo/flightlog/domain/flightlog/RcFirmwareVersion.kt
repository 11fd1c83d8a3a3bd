package com.elvitec.curo.flightlog.domain.flightlog

/**
 * Picks a firmware string from version candidates.
 * Prefers DJI-style `major.minor.patch`; falls back to first non-blank value.
 */
object RcFirmwareVersion {

    /**
     * The pattern is unanchored, so "V01.02.0300 beta" yields "01.02.0300".
     */
    private val DJI_FIRMWARE = Regex("""\d{1,2}\.\d{2}\.\d{2,4}""")

    fun pick(candidates: List<String>): String? {
        val values = candidates.map { it.trim() }.filter { it.isNotEmpty() }
        // The earliest candidate with a pattern match wins, even over earlier plain values.
        for (raw in values) {
            DJI_FIRMWARE.find(raw)?.let { return it.value }
        }
        return values.firstOrNull()
    }
}
