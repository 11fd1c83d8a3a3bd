/*
 * Streams a UTF-8 file whose top level is a JSON array, skips the first element without keeping
 * its text, and parses the second element as a JSONObject to hand to
 * FramesJsonFlightAnalytics.extractStartEpochMsFromFrame. The private helpers form a small scanner
 * that shares one PushbackReader, and each helper returns with the reader just past the value it
 * consumed. Peeking reads one character and pushes it back. Passing a null builder skips a value,
 * while a builder collects its exact characters. An exception, a missing bracket or comma, or an
 * array with fewer than two elements gives null.
 */
package com.elvitec.curo.flightlog.domain.flightlog

import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.io.PushbackReader
import org.json.JSONObject

/**
 * Streams a top-level JSON array and extracts the **second element only** (string form).
 * Does not materialize the entire array.
 */
object FramesJsonSecondArrayElementReader {

    fun extractStartEpochMsFromFileSecondFrameOnly(jsonFile: File): Long? {
        val s = readSecondJsonArrayElementAsString(jsonFile) ?: return null
        // The JSONObject constructor throws on text that is not an object, so a second element
        // such as 42 becomes null here rather than an exception.
        val frame = runCatching { JSONObject(s) }.getOrNull() ?: return null
        return FramesJsonFlightAnalytics.extractStartEpochMsFromFrame(frame)
    }

    private fun readSecondJsonArrayElementAsString(file: File): String? = runCatching {
        // The reader is closed by use even on the early null returns. Each helper pushes back at
        // most one character.
        PushbackReader(InputStreamReader(FileInputStream(file), Charsets.UTF_8), 64).use { r: PushbackReader ->
            skipJsonWs(r)
            if (r.read().toChar() != '[') return@runCatching null
            skipJsonWs(r)
            val p0 = peekJsonChar(r)
            if (p0 == ']') return@runCatching null
            // The first element is skipped with a null builder, so its size does not affect
            // memory.
            consumeJsonValue(r, null)
            skipJsonWs(r)
            val p1 = peekJsonChar(r)
            if (p1 == ']') return@runCatching null
            // Anything other than a comma here, such as a truncated first element, means there is
            // no readable second element.
            if (r.read().toChar() != ',') return@runCatching null
            skipJsonWs(r)
            val p2 = peekJsonChar(r)
            if (p2 == ']') return@runCatching null
            val sb = StringBuilder()
            consumeJsonValue(r, sb)
            sb.toString()
        }
    }.getOrNull()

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
     * Dispatches on the first non-whitespace character. Any character not listed is treated as the
     * start of a number, e.g. '-' or '7'.
     */
    private fun consumeJsonValue(r: PushbackReader, out: StringBuilder?) {
        skipJsonWs(r)
        val c0 = r.read()
        if (c0 == -1) return
        out?.append(c0.toChar())
        when (c0.toChar()) {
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
     * The opening quote is already consumed. For "a\"b", the backslash makes the escaped quote get
     * appended unchecked, so only the final quote ends the string.
     */
    private fun consumeJsonStringContent(r: PushbackReader, out: StringBuilder?) {
        while (true) {
            val c = r.read()
            if (c == -1) return
            out?.append(c.toChar())
            when (c.toChar()) {
                '"' -> return
                '\\' -> {
                    val e = r.read()
                    if (e != -1) out?.append(e.toChar())
                }
            }
        }
    }

    private fun consumeJsonObjectAfterOpen(r: PushbackReader, out: StringBuilder?) {
        skipJsonWs(r)
        if (peekJsonChar(r) == '}') {
            r.read()
            out?.append('}')
            return
        }
        while (true) {
            skipJsonWs(r)
            var q = r.read()
            if (q == -1 || q.toChar() != '"') return
            out?.append('"')
            consumeJsonStringContent(r, out)
            skipJsonWs(r)
            q = r.read()
            if (q == -1 || q.toChar() != ':') return
            out?.append(':')
            consumeJsonValue(r, out)
            skipJsonWs(r)
            q = r.read()
            if (q == -1) return
            // The separator is appended before it is checked, so commas and the closing brace stay
            // in the copied text.
            out?.append(q.toChar())
            when (q.toChar()) {
                ',' -> Unit
                '}' -> return
                else -> return
            }
        }
    }

    private fun consumeJsonArrayAfterOpen(r: PushbackReader, out: StringBuilder?) {
        skipJsonWs(r)
        if (peekJsonChar(r) == ']') {
            r.read()
            out?.append(']')
            return
        }
        while (true) {
            consumeJsonValue(r, out)
            skipJsonWs(r)
            val c = r.read()
            if (c == -1) return
            out?.append(c.toChar())
            when (c.toChar()) {
                ',' -> Unit
                ']' -> return
                else -> return
            }
        }
    }

    /**
     * A mismatching character is consumed but not appended, and the method returns without error.
     */
    private fun expectJsonLiteralRemainder(r: PushbackReader, out: StringBuilder?, rest: String) {
        for (ch in rest) {
            val c = r.read()
            if (c == -1) return
            if (c.toChar() != ch) return
            out?.append(ch)
        }
    }

    /**
     * For 12.5e3 followed by a comma, the caller has already appended '1', this loop appends
     * 2.5e3, and the comma is pushed back for the enclosing array or object.
     */
    private fun consumeJsonNumberRemainder(r: PushbackReader, out: StringBuilder?) {
        while (true) {
            val c = r.read()
            if (c == -1) return
            val ch = c.toChar()
            if (ch in "0123456789eE+-.") {
                out?.append(ch)
            } else {
                r.unread(c)
                return
            }
        }
    }
}
