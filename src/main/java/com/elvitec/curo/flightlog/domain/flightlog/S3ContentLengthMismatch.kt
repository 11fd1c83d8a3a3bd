/*
 * Recognizes a stream-length mismatch by matching either of two message wordings as lowercase
 * substrings. A null or blank message returns false.
 */
package com.elvitec.curo.flightlog.domain.flightlog

/**
 * S3 `GetObject` stream length does not match object `Content-Length`.
 */
object S3ContentLengthMismatch {

    fun matches(message: String?): Boolean {
        val m = (message ?: "").lowercase()
        if (m.isBlank()) return false
        val data = m.contains("data read") && m.contains("different length than the expected")
        val more = m.contains("more data read") && m.contains("than expected")
        return data || more
    }
}
