package com.elvitec.curo.flightlog.feature.dashboard

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import timber.log.Timber

/**
 * Shared "sync all pending" state: one scope, one mutex and the batch progress flows.
 */
@Singleton
class FlightLogBatchSyncCoordinator @Inject constructor() {
    /**
     * SupervisorJob keeps one failed sync child from cancelling the scope and every other job in
     * it.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    val mutex = Mutex()

    private val _isBatchSyncing = MutableStateFlow(false)
    val isBatchSyncing: StateFlow<Boolean> = _isBatchSyncing.asStateFlow()

    private val _batchProgress = MutableStateFlow<BatchSyncProgressUi?>(null)
    val batchProgress: StateFlow<BatchSyncProgressUi?> = _batchProgress.asStateFlow()

    /**
     * Writes go straight to the backing flow, so collectors of isBatchSyncing see them.
     */
    var isBatchSyncingValue: Boolean
        get() = _isBatchSyncing.value
        set(v) { _isBatchSyncing.value = v }

    var batchProgressValue: BatchSyncProgressUi?
        get() = _batchProgress.value
        set(v) { _batchProgress.value = v }

    /**
     * Attempts to lock the mutex. Returns `true` if the caller now owns it and must
     * call [end] once its sync work is done.
     */
    fun tryBegin(): Boolean {
        // tryLock does not suspend, so a second caller gets false at once instead of queueing
        // behind a running batch.
        val acquired = mutex.tryLock()
        if (!acquired) Timber.tag("FlightLogSync").d("Sync all skipped — already running")
        return acquired
    }

    /** Release the mutex if it is currently locked. */
    fun end() {
        // The isLocked check keeps a repeat call from throwing on an unlocked mutex.
        if (mutex.isLocked) mutex.unlock()
    }
}
