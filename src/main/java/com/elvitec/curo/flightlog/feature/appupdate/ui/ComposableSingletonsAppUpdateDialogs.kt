/*
 * Holds composable label lambdas for the app update dialog buttons, each rendering one bold Text
 * in a RowScope from a string resource. Because they are properties of an object, every access
 * returns the same lambda instance. Each label is resolved through stringResource during
 * composition, so it follows the current configuration's locale.
 */
package com.elvitec.curo.flightlog.feature.appupdate.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.elvitec.curo.flightlog.R

/**
 * Button labels used by the app update dialogs.
 */
public object ComposableSingletonsAppUpdateDialogs {
        
    /**
     * The download-and-install label; it and the OK label are the only ones with a letter spacing
     * of 0.5.sp.
     */
    internal val `downloadAndInstallButtonLambda1`: @Composable RowScope.() -> Unit =  {
        Text(
            text = stringResource(R.string.app_update_download_and_install),
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.5.sp,
        )

    }

    /**
     * The Cancel label, bold with the default letter spacing.
     */
    internal val `cancelOutlinedButtonLambda1`: @Composable RowScope.() -> Unit =  {
        Text(
            text = stringResource(R.string.cancel),
            fontWeight = FontWeight.Bold,
        )

    }

    /**
     * The same text and style as downloadAndInstallButtonLambda1, held as a separate instance.
     */
    internal val `downloadAndInstallButtonLambda2`: @Composable RowScope.() -> Unit =  {
        Text(
            text = stringResource(R.string.app_update_download_and_install),
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.5.sp,
        )

    }

    /**
     * Renders the same Retry text and style as retryButtonLambda.
     */
    internal val `retryOutlinedButtonLambda1`: @Composable RowScope.() -> Unit =  {
        Text(
            text = stringResource(R.string.app_update_retry),
            fontWeight = FontWeight.Bold,
        )

    }

    internal val `cancelOutlinedButtonLambda2`: @Composable RowScope.() -> Unit =  {
        Text(
            text = stringResource(R.string.cancel),
            fontWeight = FontWeight.Bold,
        )

    }

    internal val `retryButtonLambda`: @Composable RowScope.() -> Unit =  {
        Text(
            text = stringResource(R.string.app_update_retry),
            fontWeight = FontWeight.Bold,
        )

    }

    internal val `openSettingsButtonLambda`: @Composable RowScope.() -> Unit =  {
        Text(
            text = stringResource(R.string.app_update_open_settings),
            fontWeight = FontWeight.Bold,
        )

    }

    /**
     * A third Cancel label, identical to the other two.
     */
    internal val `cancelOutlinedButtonLambda3`: @Composable RowScope.() -> Unit =  {
        Text(
            text = stringResource(R.string.cancel),
            fontWeight = FontWeight.Bold,
        )

    }

    /**
     * Uses the shared common_ok string rather than an update-specific one, with the same 0.5.sp
     * spacing as the download label.
     */
    internal val `okButtonLambda`: @Composable RowScope.() -> Unit =  {
        Text(
            text = stringResource(R.string.common_ok),
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.5.sp,
        )

    }
}
