/*
 * Writes frames JSON to the given file as UTF-8, replacing its contents.
 */
package com.elvitec.curo.flightlog.infrastructure.flightlog

import java.io.File

internal fun persistDbLogParseCache(jf: File, framesJson: String) {
    jf.writeText(framesJson, Charsets.UTF_8)
}
