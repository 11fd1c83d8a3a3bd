package com.elvitec.curo.flightlog.infrastructure.device

/**
 * How many flight logs this device imports or parses at once. Parsing holds a whole log and its
 * frames JSON in memory, so it gets half the cores and a single slot on small heaps; importing
 * only reads file metadata and writes rows.
 */
object DeviceSyncLimits {
    private const val SMALL_HEAP_BYTES = 256L * 1024 * 1024

    fun maxParallelImports(): Int = cores().coerceIn(1, 4)

    fun maxParallelParses(): Int =
        if (Runtime.getRuntime().maxMemory() < SMALL_HEAP_BYTES) 1 else (cores() / 2).coerceIn(1, 3)

    private fun cores(): Int = Runtime.getRuntime().availableProcessors()
}
