/*
 * Caches keychain JSON per flight log in an app-private directory, keyed by a fingerprint of the
 * log bytes that callers compute before read or write; file access runs on the IO dispatcher.
 */
package com.elvitec.curo.flightlog.data.flightlog.dji

import android.content.Context
import com.elvitec.curo.flightlog.domain.dji.DjiFlightLogKeychainStore
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.zip.CRC32
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class DjiFlightLogKeychainStoreImpl @Inject constructor(
    @param:ApplicationContext private val appContext: Context,
) : DjiFlightLogKeychainStore {

    private val dir: File by lazy {
        File(appContext.filesDir, "dji_keychains").apply { mkdirs() }
    }

    /**
     * Size plus unsigned CRC-32, e.g. a 1024-byte log gives "1024_" then its checksum in decimal.
     */
    override fun fingerprint(bytes: ByteArray): String {
        val crc = CRC32().apply { update(bytes) }
        return "${bytes.size}_${crc.value}"
    }

    /**
     * Null when the file is absent or reading throws.
     */
    override suspend fun read(fingerprint: String): String? = withContext(Dispatchers.IO) {
        File(dir, "$fingerprint.json").takeIf(File::isFile)
            ?.runCatching { readText() }
            ?.getOrNull()
    }

    override suspend fun write(fingerprint: String, keychainsJson: String) = withContext(Dispatchers.IO) {
        File(dir, "$fingerprint.json").writeText(keychainsJson)
    }
}
