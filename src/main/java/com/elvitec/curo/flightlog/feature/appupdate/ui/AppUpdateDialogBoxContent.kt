package com.elvitec.curo.flightlog.feature.appupdate.ui

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable

// Builds the BoxWithConstraints content of the update dialog from the captured dialog state and actions.
internal fun appUpdateDialogBoxContent(
    text: String,
    width: Float,
    isIdle: Boolean,
    onDownloadAndInstallAction: () -> Unit,
    onDismissAction: () -> Unit,
): @Composable BoxWithConstraintsScope.() -> Unit = {
    AppUpdateDialogsBoxContent(
        text,
        width,
        isIdle,
        onDownloadAndInstallAction,
        onDismissAction,
    )
}
