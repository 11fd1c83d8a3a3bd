/*
 * Reads the whole file into a byte array on the caller's dispatcher.
 */
package com.elvitec.curo.flightlog.infrastructure.flightlog

import java.io.File

internal suspend fun readLogBytes(file: File): ByteArray {
    return file.readBytes()
}
