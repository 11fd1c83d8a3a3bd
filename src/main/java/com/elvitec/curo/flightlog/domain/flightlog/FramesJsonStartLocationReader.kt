/*
 * Scans the leading frames of a top-level JSON array, building one frame at a time as a
 * JSONObject, and returns the first latitude and longitude from a frame's "osd" object that
 * DjiHomeCoordinates.isValid accepts. The private helpers form a character scanner that shares one
 * PushbackReader with a one-character peek and copy each value's text into a StringBuilder. Later
 * frames are never read once a valid location is found or the scan limit is reached. An I/O error,
 * a missing opening bracket or the end of the array gives null.
 */
package com.elvitec.curo.flightlog.domain.flightlog

import com.elvitec.curo.flightlog.domain.dji.DjiCoordinateConversions
import com.elvitec.curo.flightlog.domain.dji.DjiHomeCoordinates
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.io.PushbackReader
import org.json.JSONObject

/**
 * Reads start drone location from flight JSON without materializing the full array.
 * Top-level array of frames; scan first few frames for valid osd coords.
 */
object FramesJsonStartLocationReader {

    /**
     * Tries at most maxFramesToScan elements. With the default 8, a valid location in frame 3
     * returns at once. A limit of zero or less returns null without reading a frame.
     */
    fun extractStartLocationFromFile(jsonFile: File, maxFramesToScan: Int = 8): Pair<Double, Double>? = runCatching {
        PushbackReader(InputStreamReader(FileInputStream(jsonFile), Charsets.UTF_8), 64).use { r: PushbackReader ->
            skipJsonWs(r)
            if (r.read().toChar() != '[') return@runCatching null
            var count = 0
            while (count < maxFramesToScan) {
                skipJsonWs(r)
                if (peekJsonChar(r) == ']') break
                // A comma is required only before elements after the first. Any other character
                // ends the scan with null.
                if (count > 0) {
                    if (r.read().toChar() != ',') break
                    skipJsonWs(r)
                    if (peekJsonChar(r) == ']') break
                }
                val sb = StringBuilder()
                consumeJsonValue(r, sb)
                // A frame that is not an object, such as a bare number, is skipped but still
                // counts toward the limit.
                val frame = runCatching { JSONObject(sb.toString()) }.getOrNull()
                if (frame != null) {
                    // Returning from inside use closes the reader before the result leaves
                    // runCatching.
                    extractStartLocationFromFrame(frame)?.let { return@runCatching it }
                }
                count++
            }
            null
        }
    }.getOrNull()

    /**
     * A missing osd object gives null. A missing latitude or longitude is passed on as NaN. The
     * converted pair, latitude first, is returned only if DjiHomeCoordinates.isValid accepts it.
     */
    fun extractStartLocationFromFrame(frame: JSONObject): Pair<Double, Double>? {
        val osd = frame.optJSONObject("osd") ?: return null
        val lat = DjiCoordinateConversions.latitudeDegrees(osd.optDouble("latitude", Double.NaN))
        val lng = DjiCoordinateConversions.longitudeDegrees(osd.optDouble("longitude", Double.NaN))
        if (!DjiHomeCoordinates.isValid(lat, lng)) return null
        return lat to lng
    }

    private fun peekJsonChar(r: PushbackReader): Char? {
        val c = r.read()
        if (c == -1) return null
        r.unread(c)
        return c.toChar()
    }

    private fun skipJsonWs(r: PushbackReader) {
        while (true) {
            val c = r.read()
            if (c == -1) return
            if (!c.toChar().isWhitespace()) {
                r.unread(c)
                return
            }
        }
    }

    /**
     * Dispatches on the first non-whitespace character. Characters not listed fall through to
     * number scanning.
     */
    private fun consumeJsonValue(r: PushbackReader, out: StringBuilder) {
        skipJsonWs(r)
        val c0 = r.read()
        if (c0 == -1) return
        val ch = c0.toChar()
        out.append(ch)
        when (ch) {
            '{' -> consumeJsonObjectAfterOpen(r, out)
            '[' -> consumeJsonArrayAfterOpen(r, out)
            '"' -> consumeJsonStringContent(r, out)
            't' -> expectJsonLiteralRemainder(r, out, "rue")
            'f' -> expectJsonLiteralRemainder(r, out, "alse")
            'n' -> expectJsonLiteralRemainder(r, out, "ull")
            else -> consumeJsonNumberRemainder(r, out)
        }
    }

    /**
     * After a backslash the next character is appended unchecked, so in "a\"b" only the final
     * quote closes the string.
     */
    private fun consumeJsonStringContent(r: PushbackReader, out: StringBuilder) {
        while (true) {
            val c = r.read()
            if (c == -1) return
            val ch = c.toChar()
            out.append(ch)
            when (ch) {
                '"' -> return
                '\\' -> {
                    val e = r.read()
                    if (e != -1) out.append(e.toChar())
                }
            }
        }
    }

    /**
     * Each member is read as a quoted key, a colon, a value, then a separator. An unexpected
     * character ends the object after being consumed.
     */
    private fun consumeJsonObjectAfterOpen(r: PushbackReader, out: StringBuilder) {
        skipJsonWs(r)
        if (peekJsonChar(r) == '}') {
            r.read()
            out.append('}')
            return
        }
        while (true) {
            skipJsonWs(r)
            var q = r.read()
            if (q == -1 || q.toChar() != '"') return
            out.append('"')
            consumeJsonStringContent(r, out)
            skipJsonWs(r)
            q = r.read()
            if (q == -1 || q.toChar() != ':') return
            out.append(':')
            consumeJsonValue(r, out)
            skipJsonWs(r)
            q = r.read()
            if (q == -1) return
            val qc = q.toChar()
            out.append(qc)
            when (qc) {
                ',' -> Unit
                '}' -> return
                else -> return
            }
        }
    }

    /**
     * The closing ']' or separating ',' is appended, so nested arrays keep their exact text.
     */
    private fun consumeJsonArrayAfterOpen(r: PushbackReader, out: StringBuilder) {
        skipJsonWs(r)
        if (peekJsonChar(r) == ']') {
            r.read()
            out.append(']')
            return
        }
        while (true) {
            consumeJsonValue(r, out)
            skipJsonWs(r)
            val c = r.read()
            if (c == -1) return
            val ch = c.toChar()
            out.append(ch)
            when (ch) {
                ',' -> Unit
                ']' -> return
                else -> return
            }
        }
    }

    /**
     * A mismatching character is consumed without being appended, and the method returns quietly.
     */
    private fun expectJsonLiteralRemainder(r: PushbackReader, out: StringBuilder, rest: String) {
        for (ch in rest) {
            val c = r.read()
            if (c == -1) return
            val rc = c.toChar()
            if (rc != ch) return
            out.append(rc)
        }
    }

    /**
     * The first character outside digits, e, E, +, - and . is pushed back so the caller sees the
     * following ',' '}' or ']'.
     */
    private fun consumeJsonNumberRemainder(r: PushbackReader, out: StringBuilder) {
        while (true) {
            val c = r.read()
            if (c == -1) return
            val ch = c.toChar()
            if (ch in "0123456789eE+-.") {
                out.append(ch)
            } else {
                r.unread(c)
                return
            }
        }
    }
}
