package com.elvitec.curo.flightlog.infrastructure.s3

import android.content.Context

import com.elvitec.curo.flightlog.domain.flightlog.AppSyncS3Keys

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Persists a stable per-fingerprint flightId and tracks which fingerprints have already been uploaded.
 *
 * Also stores the S3 URI under which each decrypted and raw log was uploaded.
 */
@Singleton
class UploadedDecryptedLogStore @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val prefs by lazy { context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) }

    /**
     * create() runs only when no non-blank id is stored. The new id is saved with apply(), which
     * writes to disk asynchronously.
     */
    fun getOrCreateFlightId(fingerprint: String, create: () -> String): String {
        val key = keyFlightId(fingerprint)
        val existing = prefs.getString(key, null)
        if (!existing.isNullOrBlank()) return existing
        val newId = create()
        prefs.edit().putString(key, newId).apply()
        return newId
    }

    /**
     * Returns the uploaded decrypted-log S3 info if this exact fingerprint+filename has already been uploaded.
     * If the filename changes, this returns null (upload will proceed).
     */
    fun getUploadedInfo(fingerprint: String, originalFileName: String): UploadedInfo? {
        return uploadedInfoMatching(fingerprint, keyS3Uri(fingerprint)) { flightId ->
            AppSyncS3Keys.decryptedLog(flightId, originalFileName)
        }
    }

    /**
     * Returns the uploaded raw-log S3 info if this exact fingerprint+filename has already been uploaded.
     * If the filename changes, this returns null (upload will proceed).
     */
    fun getUploadedRawInfo(fingerprint: String, originalFileName: String): UploadedInfo? {
        return uploadedInfoMatching(fingerprint, keyRawS3Uri(fingerprint)) { flightId ->
            AppSyncS3Keys.rawLog(flightId, originalFileName)
        }
    }

    /** Stores the S3 URI used for the decrypted log upload. */
    fun markUploaded(fingerprint: String, flightId: String, s3Uri: String) {
        // Also overwrites the stored flight id for this fingerprint, so the id passed here
        // replaces any earlier one.
        prefs.edit()
            .putString(keyFlightId(fingerprint), flightId)
            .putString(keyS3Uri(fingerprint), s3Uri)
            .putLong(keyTime(fingerprint), System.currentTimeMillis())
            .apply()
    }

    /** Stores the S3 URI used for the raw log upload. */
    fun markRawUploaded(fingerprint: String, flightId: String, s3Uri: String) {
        // Writes the shared flight id key too, so a raw upload can change the id used by later
        // decrypted-log lookups.
        prefs.edit()
            .putString(keyFlightId(fingerprint), flightId)
            .putString(keyRawS3Uri(fingerprint), s3Uri)
            .putLong(keyRawTime(fingerprint), System.currentTimeMillis())
            .apply()
    }

    /**
     * Returns info only when the flight id and URI are both stored and the URI matches the key
     * built from that flight id and the current filename. A renamed file or a changed flight id
     * gives null.
     */
    private fun uploadedInfoMatching(
        fingerprint: String,
        uriKey: String,
        expectedKey: (String) -> String
    ): UploadedInfo? {
        val flightId = prefs.getString(keyFlightId(fingerprint), null)
        if (flightId.isNullOrBlank()) return null
        val s3Uri = prefs.getString(uriKey, null)
        if (s3Uri.isNullOrBlank()) return null
        if (!AppSyncS3Keys.matches(s3Uri, expectedKey(flightId))) return null
        return UploadedInfo(flightId = flightId, s3Uri = s3Uri)
    }

    data class UploadedInfo(val flightId: String, val s3Uri: String)

    /**
     * The prefix sets the kind of entry, so all per-fingerprint entries share one prefs file
     * without clashing.
     */
    private fun keyFlightId(fp: String) = "flight_id:$fp"
    private fun keyS3Uri(fp: String) = "s3_uri:$fp"
    private fun keyRawS3Uri(fp: String) = "raw_s3_uri:$fp"
    private fun keyTime(fp: String) = "uploaded_at:$fp"
    private fun keyRawTime(fp: String) = "raw_uploaded_at:$fp"

    private companion object {
        const val PREFS_NAME = "uploaded_decrypted_logs"
    }
}
