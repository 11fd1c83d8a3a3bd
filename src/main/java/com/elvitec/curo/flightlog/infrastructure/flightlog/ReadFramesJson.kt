/*
 * Reads the whole file at path as UTF-8 text on the caller's dispatcher.
 */
package com.elvitec.curo.flightlog.infrastructure.flightlog

import java.io.File

internal suspend fun readFramesJson(path: String): String {
    return File(path).readText(Charsets.UTF_8)
}
