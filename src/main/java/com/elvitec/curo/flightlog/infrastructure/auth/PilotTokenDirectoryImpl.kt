/*
 * Keeps token records for each subject in SharedPreferences, under the keys "access_", "refresh_"
 * and "expires_" followed by the trimmed subject id. It also tracks which subject is current, both
 * in prefs and in a StateFlow that callers can observe. Every change uses a synchronous commit.
 * The in-memory flow is updated only after the commit succeeds, so observers never see a value
 * that failed to save. Prefs creation tries EncryptedSharedPreferences twice before falling back
 * to plain private prefs under the same name.
 */
package com.elvitec.curo.flightlog.infrastructure.auth

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.elvitec.curo.flightlog.domain.auth.PilotTokenDirectory
import com.elvitec.curo.flightlog.domain.auth.PilotTokenRecord
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import timber.log.Timber

@Singleton
class PilotTokenDirectoryImpl @Inject constructor(
    @param:ApplicationContext context: Context,
) : PilotTokenDirectory {

    private val prefs: SharedPreferences = runCatching {
        createEncryptedPrefs(context)
    }.getOrElse { first ->
        Timber.tag(TAG).e(first, "EncryptedSharedPreferences init failed; retrying once")
        runCatching { createEncryptedPrefs(context) }.getOrElse { second ->
            Timber.tag(TAG).e(second, "EncryptedSharedPreferences init failed twice; falling back to plain SharedPreferences")
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        }
    }

    /**
     * Loaded once at construction, with a blank stored value read as null. After that, only
     * setCurrentSubjectId, clearCurrentSubjectId and remove change it.
     */
    private val currentSubject = MutableStateFlow(
        prefs.getString(KEY_CURRENT_SUBJECT, null)?.ifBlank { null },
    )

    /**
     * Returns null when both tokens are missing or blank. A missing expiry reads as 0L.
     */
    override fun read(subjectId: String): PilotTokenRecord? {
        val key = storageKey(subjectId) ?: return null
        val access = prefs.getString(accessKey(key), null)?.ifBlank { null }
        val refresh = prefs.getString(refreshKey(key), null)?.ifBlank { null }
        if (access == null && refresh == null) return null
        return PilotTokenRecord(
            accessToken = access,
            refreshToken = refresh,
            expiresAtEpochMs = prefs.getLong(expiresKey(key), 0L),
        )
    }

    /**
     * A blank subject id makes this a no-op. A failed commit is only logged, so the caller is not
     * told.
     */
    override fun write(subjectId: String, record: PilotTokenRecord) {
        val key = storageKey(subjectId) ?: return
        val ok = prefs.edit()
            .putString(accessKey(key), record.accessToken)
            .putString(refreshKey(key), record.refreshToken)
            .putLong(expiresKey(key), record.expiresAtEpochMs)
            .commit()
        if (!ok) {
            Timber.tag(TAG).e("write pilot token commit failed subject=%s", subjectId)
        }
    }

    override fun remove(subjectId: String) {
        val key = storageKey(subjectId) ?: return
        val editor = prefs.edit()
            .remove(accessKey(key))
            .remove(refreshKey(key))
            .remove(expiresKey(key))
        // Compares against the trimmed id, so remove(" abc ") also clears current subject "abc".
        // The key for the current subject is removed in the same commit as the tokens.
        if (currentSubjectId() == subjectId.trim()) {
            editor.remove(KEY_CURRENT_SUBJECT)
        }
        val ok = editor.commit()
        if (!ok) {
            Timber.tag(TAG).e("remove pilot token commit failed subject=%s", subjectId)
            return
        }
        // Skipped when the commit fails, so the flow keeps matching what is on disk.
        if (currentSubject.value == subjectId.trim()) {
            currentSubject.value = null
        }
    }

    override fun currentSubjectId(): String? = currentSubject.value?.ifBlank { null }

    /**
     * A blank id is ignored, and the previous current subject stays.
     */
    override fun setCurrentSubjectId(subjectId: String) {
        val normalized = subjectId.trim()
        if (normalized.isEmpty()) return
        val ok = prefs.edit().putString(KEY_CURRENT_SUBJECT, normalized).commit()
        if (!ok) {
            Timber.tag(TAG).e("setCurrentSubjectId commit failed")
            return
        }
        currentSubject.value = normalized
    }

    override fun clearCurrentSubjectId() {
        val ok = prefs.edit().remove(KEY_CURRENT_SUBJECT).commit()
        if (!ok) {
            Timber.tag(TAG).e("clearCurrentSubjectId commit failed")
            return
        }
        currentSubject.value = null
    }

    /**
     * Returns the MutableStateFlow typed as Flow. New collectors get the current value at once,
     * and equal values in a row are not emitted again.
     */
    override fun observeCurrentSubjectId(): Flow<String?> = currentSubject

    private fun storageKey(subjectId: String): String? {
        val normalized = subjectId.trim()
        return normalized.ifEmpty { null }
    }

    /**
     * Builds an AES256_GCM master key. Pref names are encrypted with AES256_SIV, which gives the
     * same output for the same name, so lookups by key still work. Values are encrypted with
     * AES256_GCM.
     */
    private fun createEncryptedPrefs(context: Context): SharedPreferences {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        return EncryptedSharedPreferences.create(
            context,
            PREFS_NAME,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    private companion object {
        const val TAG = "PilotTokenDirectory"
        const val PREFS_NAME = "curo_pilot_tokens"
        const val KEY_CURRENT_SUBJECT = "current_subject_id"

        /**
         * For subject "abc" this gives "access_abc". Callers pass the already trimmed id from
         * storageKey.
         */
        fun accessKey(subjectId: String) = "access_$subjectId"

        fun refreshKey(subjectId: String) = "refresh_$subjectId"

        fun expiresKey(subjectId: String) = "expires_$subjectId"
    }
}
