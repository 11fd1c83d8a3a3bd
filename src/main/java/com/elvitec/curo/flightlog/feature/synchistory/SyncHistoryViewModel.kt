/*
 * Exposes the sync history to the UI as a StateFlow, turning the use case's flow into state held
 * in the ViewModel's scope.
 */
package com.elvitec.curo.flightlog.feature.synchistory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elvitec.curo.flightlog.domain.model.SyncRun
import com.elvitec.curo.flightlog.domain.usecase.ObserveSyncHistoryUseCase
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

@dagger.hilt.android.lifecycle.HiltViewModel
class SyncHistoryViewModel @Inject constructor(
    observeSyncHistory: ObserveSyncHistoryUseCase
) : ViewModel() {
    /**
     * Holds an empty list until the first emission; upstream collection continues for 5 seconds
     * after the last subscriber leaves, so a brief gap such as a configuration change does not
     * restart it.
     */
    val runs: StateFlow<List<SyncRun>> = observeSyncHistory()
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000L),
            emptyList()
        )
}
