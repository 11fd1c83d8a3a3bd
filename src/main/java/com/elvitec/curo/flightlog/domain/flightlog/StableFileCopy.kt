package com.elvitec.curo.flightlog.domain.flightlog

/** Copies [source] to [dest] as a snapshot, replacing any existing file; returns the copied length. */
object StableFileCopy {

    fun copy(source: java.io.File, dest: java.io.File): Long {
        // A missing source or a directory throws IllegalArgumentException before anything is
        // written.
        require(source.isFile) { "Source is not a file: ${source.path}" }
        dest.parentFile?.mkdirs()
        // An existing snapshot that cannot be deleted throws, so stale content is never left in
        // place.
        if (dest.exists() && !dest.delete()) {
            error("Cannot replace snapshot ${dest.path}")
        }
        source.inputStream().buffered().use { input ->
            dest.outputStream().buffered().use { output ->
                input.copyTo(output)
                output.flush()
            }
        }
        // This is read after both streams are closed, so it reflects the full write.
        return dest.length()
    }
}
