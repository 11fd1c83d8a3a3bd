/*
 * Room row for one sync run, holding its start time, an optional finish time and the trigger text.
 */
package com.elvitec.curo.flightlog.core.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "sync_runs")
data class SyncRunEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val startedAtEpochMs: Long,
    val finishedAtEpochMs: Long?,
    val trigger: String,
)
