/*
 * Returns a pilot's refreshed upload access token from a PilotUploadTokenResolver over the
 * directory and grant source. Work for the same pilot runs one call at a time on the IO
 * dispatcher. When that pilot is the directory's current subject, its stored record is copied into
 * the session token store.
 */
package com.elvitec.curo.flightlog.infrastructure.auth

import com.elvitec.curo.flightlog.domain.auth.PilotTokenDirectory
import com.elvitec.curo.flightlog.domain.auth.PilotTokenGrantSource
import com.elvitec.curo.flightlog.domain.auth.PilotUploadTokenProvider
import com.elvitec.curo.flightlog.domain.auth.PilotUploadTokenResolver
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

@Singleton
class PilotUploadTokenProviderImpl @Inject constructor(
    private val directory: PilotTokenDirectory,
    private val grants: PilotTokenGrantSource,
    private val tokenStore: SessionTokenStore,
) : PilotUploadTokenProvider {
    private val resolver = PilotUploadTokenResolver(directory, grants)

    // One lock per pilot so concurrent refreshes for the same pilot are serialized.
    private val locks = ConcurrentHashMap<String, Mutex>()

    override suspend fun refreshedAccessToken(pilotId: String): String? {
        // Blank ids give null without taking a lock; trimming means " p1 " and "p1" share one
        // lock.
        val id = pilotId.trim().takeIf { it.isNotEmpty() } ?: return null
        val mutex = locks.getOrPut(id) { Mutex() }
        return mutex.withLock {
            withContext(Dispatchers.IO) {
                // A null from the resolver skips the session sync and returns null.
                val token = resolver.resolve(id) ?: return@withContext null
                if (directory.currentSubjectId() == id) {
                    // Saving is skipped when the record is missing or its access token is blank,
                    // but the resolved token is still returned. Expiry becomes whole seconds left,
                    // at least 1, or null once passed: 90,500 ms ahead gives 90, and 400 ms gives
                    // 1.
                    directory.read(id)?.let { record ->
                        tokenStore.saveTokens(
                            accessToken = record.accessToken?.takeIf { it.isNotBlank() } ?: return@let,
                            refreshToken = record.refreshToken,
                            expiresInSeconds = record.expiresAtEpochMs
                                .takeIf { it > System.currentTimeMillis() }
                                ?.let { expiresAt ->
                                    ((expiresAt - System.currentTimeMillis()) / 1000L).coerceAtLeast(1L)
                                },
                        )
                    }
                }
                token
            }
        }
    }
}
