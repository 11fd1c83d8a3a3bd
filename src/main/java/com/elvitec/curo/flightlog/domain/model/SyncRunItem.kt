/*
 * Records one file's result within a sync run, with optional error text.
 */
package com.elvitec.curo.flightlog.domain.model

data class SyncRunItem(
    val logId: String,
    val fileName: String,
    val filePath: String,
    val outcome: SyncRunItemOutcome,
    val errorText: String?
)
