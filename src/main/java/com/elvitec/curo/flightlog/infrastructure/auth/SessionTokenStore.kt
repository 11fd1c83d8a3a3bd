/*
 * Keeps OAuth access and refresh tokens, the access-token expiry, a display email that can be tied
 * to a subject, and an offline PIN-unlock state in one preferences file. Each writer builds one
 * editor and commits it synchronously, returning whether the write succeeded, so all keys touched
 * by one call change together. The lock state pairs a PIN-required flag with an unlock-until
 * timestamp. requiresPinUnlock and isOfflineUnlockedValid first compare a stored boot mark with
 * the current one; when the mark has moved, they drop the window and set the flag. Reads treat
 * blank tokens as absent, and a missing expiry as not expired.
 */
package com.elvitec.curo.flightlog.infrastructure.auth

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.elvitec.curo.flightlog.domain.auth.OidcEmailSanitizer
import com.elvitec.curo.flightlog.domain.auth.PilotTokenRecord
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.abs
import timber.log.Timber

/**
 * Stores short-lived session credentials after successful OIDC login.
 *
 * The offline unlock window lasts 24h and is invalidated when the device reboots.
 */
@Singleton
class SessionTokenStore @Inject constructor(
    @ApplicationContext context: Context
) {
    /**
     * Encrypted storage is tried twice. If both attempts throw, values go to an unencrypted
     * private file with the same name, and every method below uses whichever instance was chosen
     * here.
     */
    private val prefs = runCatching { createEncryptedPrefs(context) }
        .getOrElse { e ->
            Timber.tag(TAG).e(e, "EncryptedSharedPreferences init failed; retrying once")
            runCatching { createEncryptedPrefs(context) }.getOrElse { e2 ->
                Timber.tag(TAG).e(e2, "EncryptedSharedPreferences init failed twice; falling back to plain SharedPreferences")
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            }
        }

    /** Email hiển thị (OIDC), đã chuẩn hoá qua [OidcEmailSanitizer]; null nếu rỗng. */
    val oidcDisplayEmail: String?
        get() = OidcEmailSanitizer.normalize(prefs.getString(KEY_OIDC_DISPLAY_EMAIL, null))?.takeIf { it.isNotEmpty() }

    /** Epoch ms khi access token hết hạn; 0 nếu chưa ghi nhận. */
    fun getAccessExpiresAtEpochMs(): Long = prefs.getLong(KEY_ACCESS_EXPIRES_AT_MS, 0L)

    /**
     * Blank stored tokens read as null, so callers need only a null check.
     */
    fun getAccessToken(): String? = prefs.getString(KEY_ACCESS_TOKEN, null)?.takeIf { it.isNotBlank() }

    fun getRefreshToken(): String? = prefs.getString(KEY_REFRESH_TOKEN, null)?.takeIf { it.isNotBlank() }

    /**
     * A null refreshToken leaves any stored refresh token in place. The expiry is always either
     * recomputed from now or removed, so an old expiry never stays attached to a new access token.
     */
    fun saveTokens(
        accessToken: String,
        refreshToken: String?,
        expiresInSeconds: Long? = null
    ): Boolean {
        val editor = prefs.edit()
            .putString(KEY_ACCESS_TOKEN, accessToken)
        if (refreshToken != null) {
            editor.putString(KEY_REFRESH_TOKEN, refreshToken)
        }
        applyAccessTokenExpiry(editor, expiresInSeconds)
        val ok = editor.commit()
        if (!ok) Timber.tag(TAG).e("saveTokens commit failed")
        return ok
    }

    /**
     * Unlike saveTokens, this writes the refresh token even when it is null, and it removes the
     * PIN-required flag. A new email is stored only if it normalizes to non-blank text; its
     * subject binding is then dropped, so the next peek accepts any subject. Otherwise the
     * previous email and binding stay.
     */
    fun saveOAuthSession(
        accessToken: String,
        refreshToken: String?,
        oidcDisplayEmail: String?,
        expiresInSeconds: Long? = null
    ): Boolean {
        val editor = prefs.edit()
            .putString(KEY_ACCESS_TOKEN, accessToken)
            .putString(KEY_REFRESH_TOKEN, refreshToken)
            .remove(KEY_REQUIRES_PIN_UNLOCK)
        applyAccessTokenExpiry(editor, expiresInSeconds)
        if (!oidcDisplayEmail.isNullOrBlank()) {
            val clean = OidcEmailSanitizer.normalize(oidcDisplayEmail).orEmpty()
            if (clean.isNotBlank()) {
                editor.putString(KEY_OIDC_DISPLAY_EMAIL, clean)
                editor.remove(KEY_OIDC_DISPLAY_EMAIL_SUBJECT_ID)
            }
        }
        val ok = editor.commit()
        if (!ok) Timber.tag(TAG).e("saveOAuthSession commit failed")
        return ok
    }

    /** Trả về email đã lưu nếu chưa gắn subject, hoặc subject trùng [subjectId]; trả về null khi subject khác. */
    fun peekOidcDisplayEmailForSubject(subjectId: String): String? {
        val email = oidcDisplayEmail ?: return null
        val bound = prefs.getString(KEY_OIDC_DISPLAY_EMAIL_SUBJECT_ID, null)
        // An email with no bound subject is returned to any caller until
        // bindOidcDisplayEmailToSubject ties it to one.
        if (bound == null) return email
        if (bound == subjectId) return email
        return null
    }

    fun bindOidcDisplayEmailToSubject(subjectId: String): Boolean {
        // Binding needs a readable normalized email. If none is stored, nothing is written and
        // false is returned.
        if (oidcDisplayEmail == null) return false
        return prefs.edit().putString(KEY_OIDC_DISPLAY_EMAIL_SUBJECT_ID, subjectId).commit()
    }

    fun clearOidcDisplayEmail(): Boolean =
        prefs.edit()
            .remove(KEY_OIDC_DISPLAY_EMAIL)
            .remove(KEY_OIDC_DISPLAY_EMAIL_SUBJECT_ID)
            .commit()

    /**
     * Wipes every key, including the boot mark, so the next reboot check only records a fresh
     * mark.
     */
    fun clear(): Boolean = prefs.edit().clear().commit()

    /**
     * Thay toàn bộ phiên OIDC đang hoạt động bằng [record].
     * Không đụng cửa sổ mở khoá offline và cờ [requiresPinUnlock].
     */
    fun replaceActiveSession(record: PilotTokenRecord): Boolean {
        // Null or blank tokens remove their key instead of storing empty text, and a non-positive
        // expiry removes the expiry. The display email and its subject binding are left as they
        // are.
        val editor = prefs.edit()
        val normalizedAccess = record.accessToken?.takeIf { it.isNotBlank() }
        val normalizedRefresh = record.refreshToken?.takeIf { it.isNotBlank() }
        if (normalizedAccess == null) {
            editor.remove(KEY_ACCESS_TOKEN)
        } else {
            editor.putString(KEY_ACCESS_TOKEN, normalizedAccess)
        }
        if (normalizedRefresh == null) {
            editor.remove(KEY_REFRESH_TOKEN)
        } else {
            editor.putString(KEY_REFRESH_TOKEN, normalizedRefresh)
        }
        if (record.expiresAtEpochMs > 0L) {
            editor.putLong(KEY_ACCESS_EXPIRES_AT_MS, record.expiresAtEpochMs)
        } else {
            editor.remove(KEY_ACCESS_EXPIRES_AT_MS)
        }
        val ok = editor.commit()
        if (!ok) Timber.tag(TAG).e("replaceActiveSession commit failed")
        return ok
    }

    /** Xoá toàn bộ thông tin đăng nhập đang hoạt động và đòi PIN. */
    fun clearActiveCredentialsRequirePin(): Boolean = prefs.edit()
        .remove(KEY_ACCESS_TOKEN)
        .remove(KEY_REFRESH_TOKEN)
        .remove(KEY_ACCESS_EXPIRES_AT_MS)
        .remove(KEY_OFFLINE_UNLOCK_UNTIL)
        .remove(KEY_OIDC_DISPLAY_EMAIL)
        .remove(KEY_OIDC_DISPLAY_EMAIL_SUBJECT_ID)
        .putBoolean(KEY_REQUIRES_PIN_UNLOCK, true)
        .commit()

    /**
     * Yêu cầu mở khóa offline (PIN) mà vẫn giữ refresh token OAuth.
     */
    fun lockAppKeepOAuthTokens(): Boolean = prefs.edit()
        .remove(KEY_ACCESS_TOKEN)
        .remove(KEY_ACCESS_EXPIRES_AT_MS)
        .remove(KEY_OFFLINE_UNLOCK_UNTIL)
        .remove(KEY_OIDC_DISPLAY_EMAIL)
        .remove(KEY_OIDC_DISPLAY_EMAIL_SUBJECT_ID)
        .putBoolean(KEY_REQUIRES_PIN_UNLOCK, true)
        .commit()

    /**
     * Runs the reboot check first, so a boot-mark change since the last check makes this return
     * true.
     */
    fun requiresPinUnlock(): Boolean {
        invalidateUnlockIfDeviceRebooted()
        return prefs.getBoolean(KEY_REQUIRES_PIN_UNLOCK, false)
    }

    /** Bắt buộc lock + xóa mở khoá offline (giữ refresh token OAuth) và ghi lại mốc khởi động hiện tại. */
    fun requirePinUnlockAfterPowerCycle(): Boolean = prefs.edit()
        .remove(KEY_OFFLINE_UNLOCK_UNTIL)
        .putBoolean(KEY_REQUIRES_PIN_UNLOCK, true)
        .putLong(KEY_LAST_BOOT_MARK_MS, currentBootMarkMs())
        .commit()

    /** Đăng xuất OAuth trên máy này, giữ cửa sổ mở khoá offline. */
    fun clearOAuthSessionKeepOfflineWindow(): Boolean = prefs.edit()
        .remove(KEY_ACCESS_TOKEN)
        .remove(KEY_REFRESH_TOKEN)
        .remove(KEY_ACCESS_EXPIRES_AT_MS)
        .remove(KEY_OIDC_DISPLAY_EMAIL)
        .remove(KEY_OIDC_DISPLAY_EMAIL_SUBJECT_ID)
        .commit()

    /**
     * Access token sắp hết hạn → nên refresh trước khi gọi API.
     * Bỏ qua nếu chưa từng ghi [KEY_ACCESS_EXPIRES_AT_MS].
     */
    fun isAccessTokenExpiringSoon(bufferSeconds: Long = DEFAULT_EXPIRY_BUFFER_SECONDS): Boolean {
        val exp = prefs.getLong(KEY_ACCESS_EXPIRES_AT_MS, 0L)
        if (exp <= 0L) return false
        // Example: with an expiry of 1_000_000 ms and the default 120 s buffer, this is true from
        // 880_000 ms on. A buffer longer than the remaining lifetime makes it true at once.
        return System.currentTimeMillis() >= exp - bufferSeconds * 1000L
    }

    fun isAccessTokenExpired(): Boolean {
        val exp = prefs.getLong(KEY_ACCESS_EXPIRES_AT_MS, 0L)
        // With no stored expiry this returns false, and every logout path in
        // TokenRefreshAuthenticator requires this to return true.
        if (exp <= 0L) return false
        return System.currentTimeMillis() >= exp
    }

    private fun applyAccessTokenExpiry(editor: SharedPreferences.Editor, expiresInSeconds: Long?) {
        if (expiresInSeconds != null && expiresInSeconds > 0L) {
            // Example: 3600 s at time T stores T + 3_600_000 ms. Null, zero or negative input
            // removes the key, so both expiry checks return false.
            editor.putLong(KEY_ACCESS_EXPIRES_AT_MS, System.currentTimeMillis() + expiresInSeconds * 1000L)
        } else {
            editor.remove(KEY_ACCESS_EXPIRES_AT_MS)
        }
    }

    fun recordOfflineUnlocked24h(): Boolean {
        // Sets the window to 86_400_000 ms from now and clears the PIN flag. The window still ends
        // early if the reboot check fires.
        val until = System.currentTimeMillis() + MILLIS_24H
        return prefs.edit()
            .putLong(KEY_OFFLINE_UNLOCK_UNTIL, until)
            .remove(KEY_REQUIRES_PIN_UNLOCK)
            .commit()
    }

    fun isOfflineUnlockedValid(): Boolean {
        invalidateUnlockIfDeviceRebooted()
        val until = prefs.getLong(KEY_OFFLINE_UNLOCK_UNTIL, 0L)
        // A zero or absent window is invalid; otherwise the window is valid only strictly before
        // the stored instant.
        if (until <= 0L) return false
        return System.currentTimeMillis() < until
    }

    private fun invalidateUnlockIfDeviceRebooted() {
        val currentBoot = currentBootMarkMs()
        val prevBoot = prefs.getLong(KEY_LAST_BOOT_MARK_MS, 0L)
        if (prevBoot == 0L) {
            // The first check after install or clear only records the mark, asynchronously via
            // apply, and never locks.
            prefs.edit().putLong(KEY_LAST_BOOT_MARK_MS, currentBoot).apply()
            return
        }
        // The mark moves by more than 5 s when the boot instant changes, and a wall-clock
        // adjustment beyond that margin is treated the same way. Example: a previous mark of
        // 1_000_000 and a current mark of 1_003_000 differ by 3000 ms, so there is no lock.
        if (abs(currentBoot - prevBoot) > BOOT_MARK_DRIFT_MS) {
            Timber.tag(TAG).i("Device reboot detected; requiring PIN unlock")
            prefs.edit()
                .remove(KEY_OFFLINE_UNLOCK_UNTIL)
                .putBoolean(KEY_REQUIRES_PIN_UNLOCK, true)
                .putLong(KEY_LAST_BOOT_MARK_MS, currentBoot)
                .commit()
        }
    }

    /**
     * Wall-clock time minus uptime approximates the boot instant, which stays roughly constant
     * within one boot.
     */
    private fun currentBootMarkMs(): Long = System.currentTimeMillis() - SystemClock.elapsedRealtime()

    private fun createEncryptedPrefs(context: Context): SharedPreferences {
        // Uses an AES-256-GCM master key. Key names use deterministic AES-SIV so they can be
        // looked up; values use AES-GCM.
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        return EncryptedSharedPreferences.create(
            context,
            PREFS_NAME,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    /**
     * Storage key names and limits. Renaming a key leaves values saved under the old name unread.
     */
    private companion object {
        private const val TAG = "SessionTokenStore"
        private const val PREFS_NAME = "curo_session_tokens"
        private const val KEY_ACCESS_TOKEN = "access_token"
        private const val KEY_REFRESH_TOKEN = "refresh_token"
        private const val KEY_ACCESS_EXPIRES_AT_MS = "access_expires_at_ms"
        private const val KEY_OIDC_DISPLAY_EMAIL = "oidc_display_email"
        private const val KEY_OIDC_DISPLAY_EMAIL_SUBJECT_ID = "oidc_display_email_subject_id"
        private const val KEY_OFFLINE_UNLOCK_UNTIL = "offline_unlock_until_ms"
        private const val KEY_REQUIRES_PIN_UNLOCK = "requires_pin_unlock"
        private const val KEY_LAST_BOOT_MARK_MS = "last_boot_mark_ms"
        private const val MILLIS_24H = 24L * 60 * 60 * 1000
        /**
         * The largest boot-mark difference that still counts as the same boot.
         */
        private const val BOOT_MARK_DRIFT_MS = 5000L
        private const val DEFAULT_EXPIRY_BUFFER_SECONDS = 120L
    }
}
