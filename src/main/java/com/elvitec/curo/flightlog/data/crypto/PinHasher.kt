/*
 * Returns the SHA-256 digest of a string's UTF-8 bytes, written as lowercase two-digit hex per
 * byte.
 */
package com.elvitec.curo.flightlog.data.crypto

import java.security.MessageDigest

object PinHasher {
    fun sha256(input: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val bytes = digest.digest(input.toByteArray(Charsets.UTF_8))
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
