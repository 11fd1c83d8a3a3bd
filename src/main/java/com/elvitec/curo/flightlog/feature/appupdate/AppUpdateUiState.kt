/*
 * Holds the app-update screen's state as one immutable value, whose defaults mean no update shown,
 * no download running and no error.
 */
package com.elvitec.curo.flightlog.feature.appupdate

import java.io.File

/**
 * Every property is a read-only val, so a state change means making a copy with the changed
 * fields.
 */
data class AppUpdateUiState(
    val showUpdate: Boolean = false,
    val releaseNotes: String = "",
    val versionName: String = "",
    val downloadUrl: String = "",
    val updateRequired: Boolean = false,
    val isMaintenance: Boolean = false,
    val maintenanceMessage: String = "",
    val isDownloading: Boolean = false,
    val downloadProgress: Float = 0f,
    val errorMessage: String? = null,
    val pendingApkFile: File? = null,
    val needsInstallPermission: Boolean = false,
    val awaitingInstaller: Boolean = false,
)
