/*
 * Converts a stored run and its items into the domain model. Items are ordered by the time they
 * were recorded, and stored enum names that no longer parse fall back to defaults.
 */
@file:JvmName("SyncHistoryRepositoryImplKt")

package com.elvitec.curo.flightlog.data.repo

import com.elvitec.curo.flightlog.core.database.entity.SyncRunWithItems
import com.elvitec.curo.flightlog.domain.model.SyncRun
import com.elvitec.curo.flightlog.domain.model.SyncRunItem
import com.elvitec.curo.flightlog.domain.model.SyncRunItemOutcome
import com.elvitec.curo.flightlog.domain.model.SyncRunTrigger

internal fun SyncRunWithItems.toDomain(): SyncRun =
    SyncRun(
        id = run.id,
        startedAtEpochMs = run.startedAtEpochMs,
        finishedAtEpochMs = run.finishedAtEpochMs,
        trigger = runCatching { SyncRunTrigger.valueOf(run.trigger) }.getOrDefault(SyncRunTrigger.USER),
        items = items
            .sortedBy { it.recordedAtEpochMs }
            .map { item ->
                SyncRunItem(
                    logId = item.logId,
                    fileName = item.fileName,
                    filePath = item.filePath,
                    outcome = runCatching { SyncRunItemOutcome.valueOf(item.outcome) }
                        .getOrDefault(SyncRunItemOutcome.FAILED),
                    errorText = item.errorText
                )
            }
    )
