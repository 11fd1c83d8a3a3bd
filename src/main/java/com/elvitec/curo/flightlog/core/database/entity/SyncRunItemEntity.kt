/*
 * Room row for one file handled in a sync run, tied to its parent run through runId.
 */
package com.elvitec.curo.flightlog.core.database.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Deleting a sync_runs row also deletes its items through the cascade, and the runId index speeds
 * up lookups by run.
 */
@Entity(
    tableName = "sync_run_items",
    foreignKeys = [
        ForeignKey(
            entity = SyncRunEntity::class,
            parentColumns = ["id"],
            childColumns = ["runId"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
    indices = [Index("runId")],
)
data class SyncRunItemEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val runId: Long,
    val logId: String,
    val fileName: String,
    val filePath: String,
    val outcome: String,
    val errorText: String?,
    val recordedAtEpochMs: Long,
)
