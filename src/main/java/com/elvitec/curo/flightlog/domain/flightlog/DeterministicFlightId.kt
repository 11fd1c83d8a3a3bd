package com.elvitec.curo.flightlog.domain.flightlog

import java.nio.ByteBuffer
import java.security.MessageDigest
import java.time.Instant
import java.util.UUID

object DeterministicFlightId {
    /**
     * Generates a deterministic UUID from file name, optional second part, and start time.
     * The UUID bits are the first 16 bytes of a SHA-256 hash.
     */
    fun create(
        fileName: String,
        secondPart: String?,
        startTime: Instant,
    ): String {
        // Concatenate parts to create a unique composite string
        val composite = listOf(fileName.trim(), secondPart?.trim().orEmpty(), startTime.toString())
            .joinToString("-")

        // Hash the composite string
        val digest = MessageDigest.getInstance("SHA-256")
        // Kotlin encodes as UTF-8 here, so identical inputs yield the same id on every device.
        val hashBytes = digest.digest(composite.toByteArray())

        // Take the first 16 bytes (128 bits) for the UUID
        val buffer = ByteBuffer.wrap(hashBytes, 0, 16)
        // A null, empty or blank secondPart gives the same composite and so the same id.
        val mostSigBits = buffer.getLong()
        val leastSigBits = buffer.getLong()

        // Construct UUID
        val uuid = UUID(mostSigBits, leastSigBits)
        return uuid.toString()
    }
}
