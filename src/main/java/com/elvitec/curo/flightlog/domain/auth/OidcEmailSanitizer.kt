/*
 * Unwraps email strings that arrive JSON-encoded, quoted or backslash-escaped, possibly several
 * layers deep, into a bare value. Each pass decodes one JSON string layer, strips matching outer
 * quotes and unescapes the result.
 */
package com.elvitec.curo.flightlog.domain.auth

import org.json.JSONTokener

/**
 * Platform-neutral normalizer for OIDC-derived email strings.
 *
 * JSON-escaped or quoted literals, e.g.
 * `\"pilot@mail.example\\"` → should resolve to `pilot@mail.example`.
 */
object OidcEmailSanitizer {
    fun normalize(raw: String?): String? {
        if (raw == null) return null
        var out = raw.trim()
        // The literal text null is treated as no value.
        if (out.isEmpty() || out == "null") return null

        // Six passes are made; a pass that changes nothing leaves out as it is.
        repeat(6) {
            val next = decodeJsonStringIfPossible(out) ?: out
            val stripped = stripSurroundingQuotes(next)
                .replace("\\\"", "\"")
                .replace("\\\\", "\\")
                .trim()
            if (stripped == out) {
                return@repeat
            }
            out = stripped
        }
        return out.takeIf { it.isNotEmpty() }
    }

    /**
     * A parse error or a non-string JSON value yields null, so the caller keeps its input.
     */
    private fun decodeJsonStringIfPossible(raw: String): String? = runCatching {
        val tokener = JSONTokener(raw.trim())
        val v = tokener.nextValue()
        if (v is String) v.trim() else null
    }.getOrNull()

    private fun stripSurroundingQuotes(value: String): String {
        var v = value.trim()
        while (v.length >= 2) {
            val first = v.first()
            val last = v.last()
            // Only a pair of the same quote character is removed, so 'a" stays unchanged.
            if ((first == '"' || first == '\'') && last == first) {
                v = v.substring(1, v.length - 1).trim()
                continue
            }
            break
        }
        return v
    }
}
