/*
 * Persists the latest flight-log sync time and file count in private SharedPreferences and exposes
 * them as a StateFlow. The flow is seeded from storage once at construction, and each accepted
 * notification writes storage and then publishes the new value.
 */
package com.elvitec.curo.flightlog.infrastructure.bridge

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

private const val PREFS_NAME = "dashboard_sync"
private const val KEY_LAST_FLIGHT_LOG_SYNC_EPOCH_MS = "last_flight_log_sync_epoch_ms"
private const val KEY_LAST_FLIGHT_LOG_SYNC_FILE_COUNT = "last_flight_log_sync_file_count"

@Singleton
class DashboardSyncBridge @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * This must stay below prefs, because property initializers run in order and
     * loadLastFlightLogSync reads prefs.
     */
    private val _lastFlightLogSync = MutableStateFlow(loadLastFlightLogSync())
    val lastFlightLogSync: StateFlow<LastFlightLogSyncInfo?> =
        _lastFlightLogSync.asStateFlow()

    fun notifyFlightLogSyncCompleted(fileCount: Int, epochMs: Long = System.currentTimeMillis()) {
        // Counts of zero or below change nothing, so the previous sync keeps being reported.
        if (fileCount <= 0) return
        prefs.edit()
            .putLong(KEY_LAST_FLIGHT_LOG_SYNC_EPOCH_MS, epochMs)
            .putInt(KEY_LAST_FLIGHT_LOG_SYNC_FILE_COUNT, fileCount)
            .apply()
        _lastFlightLogSync.value = LastFlightLogSyncInfo(epochMs = epochMs, fileCount = fileCount)
    }

    private fun loadLastFlightLogSync(): LastFlightLogSyncInfo? {
        val epochMs = prefs.getLong(KEY_LAST_FLIGHT_LOG_SYNC_EPOCH_MS, 0L)
        // A stored time of 0 or below yields null, and 0 is also the default when nothing was
        // saved.
        if (epochMs <= 0L) return null
        val fileCount = prefs.getInt(KEY_LAST_FLIGHT_LOG_SYNC_FILE_COUNT, 0)
        return LastFlightLogSyncInfo(epochMs = epochMs, fileCount = fileCount)
    }
}
