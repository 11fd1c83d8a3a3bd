/*
 * Room query result that pairs one sync run with every item whose runId equals the run's id.
 */
package com.elvitec.curo.flightlog.core.database.entity

import androidx.room.Embedded
import androidx.room.Relation

data class SyncRunWithItems(
    @Embedded val run: SyncRunEntity,
    @Relation(parentColumn = "id", entityColumn = "runId")
    val items: List<SyncRunItemEntity>,
)
