/*
 * Runs the model's post-import auto-sync check, first waiting 400 ms unless immediate is set.
 */
package com.elvitec.curo.flightlog.feature.dashboard

import kotlinx.coroutines.delay

internal suspend fun scheduleAutoSyncAfterRead(model: DashboardViewModel, immediate: Boolean) {
    if (!immediate) delay(400)
    model.maybeAutoSyncAfterImport()
}
