/*
 * Renders the app-update flow as a single Compose dialog chosen from AppUpdateUiState flags, plus
 * a small Markdown reader for release notes. AppUpdateDialogs picks one branch and wraps its body
 * in AppUpdateDialogFrame, which supplies the window, scrim, card and title. The update-offer
 * branch passes the notes, card width and optional flag to a content builder.
 * AppUpdateDialogsBoxContent lays out notes and buttons from the same three inputs, using
 * parseMarkdownBlocks to split the notes into headings, bullets and paragraphs. Whether the update
 * is required decides, in every branch but maintenance, both whether a dismiss callback reaches
 * the frame and whether a cancel button is drawn.
 */
package com.elvitec.curo.flightlog.feature.appupdate.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.feature.appupdate.AppUpdateUiState
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroColors
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroLinearProgressBar
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroTextStyles
import com.elvitec.curo.flightlog.feature.shell.ui.theme.DashboardChromeColors

/** Widest the dialog card grows, in dp. */
private const val APP_UPDATE_DIALOG_MAX_WIDTH_DP = 440f

/** Below this card width, in dp, the update dialog stacks its two buttons. */
private const val APP_UPDATE_BUTTON_ROW_MIN_WIDTH_DP = 340f

/**
 * The app-update and maintenance dialogs, driven by [state] from AppUpdateViewModel. At most one
 * shows, in this order: maintenance notice, install permission, download failed, downloading,
 * update offer. A required update offers no way to dismiss it.
 */
@Composable
fun AppUpdateDialogs(
    state: AppUpdateUiState,
    onConfirmUpdate: () -> Unit,
    onDismissUpdate: () -> Unit,
    onDismissMaintenance: () -> Unit,
    onRetryDownload: () -> Unit,
    onDismissDownload: () -> Unit,
    onOpenInstallPermissionSettings: () -> Unit,
    onInstallPermissionDismissed: () -> Unit,
) {
    // 88% of the screen width, capped at 440 dp: a 360 dp screen gives 316.8 dp, and a 600 dp
    // screen gives 528, capped to 440. The same value sizes the card and, in the update offer,
    // chooses stacked or side-by-side buttons.
    val cardWidth = (LocalConfiguration.current.screenWidthDp * 0.88f).coerceAtMost(APP_UPDATE_DIALOG_MAX_WIDTH_DP)
    // In every branch but maintenance, false makes the frame's dismiss callback null and drops the
    // cancel button.
    val optional = !state.updateRequired
    // Only the first true branch renders. With both isMaintenance and showUpdate set, only the
    // maintenance notice appears, and nothing shows when every flag is off.
    when {
        // Maintenance is always dismissible, by back press or OK, even for a required update.
        state.isMaintenance -> AppUpdateDialogFrame(
            title = stringResource(R.string.maintenance_notice_title),
            cardWidth = cardWidth,
            onDismissRequest = onDismissMaintenance,
        ) {
            AppUpdateBodyText(state.maintenanceMessage)
            Button(onClick = onDismissMaintenance, modifier = Modifier.fillMaxWidth(), colors = primaryButtonColors()) {
                // Button labels come from shared composable lambdas invoked with the button's
                // RowScope.
                ComposableSingletonsAppUpdateDialogs.okButtonLambda(this)
            }
        }
        // takeIf yields null for a required update, which stops back-press dismissal in the frame;
        // the same pattern repeats in the branches below.
        state.needsInstallPermission -> AppUpdateDialogFrame(
            title = stringResource(R.string.app_update_install_permission_title),
            cardWidth = cardWidth,
            onDismissRequest = onInstallPermissionDismissed.takeIf { optional },
        ) {
            AppUpdateBodyText(stringResource(R.string.app_update_install_permission_message))
            // The dialog stays until needsInstallPermission turns false, since only the state
            // chooses which branch renders.
            Button(onClick = onOpenInstallPermissionSettings, modifier = Modifier.fillMaxWidth(), colors = primaryButtonColors()) {
                ComposableSingletonsAppUpdateDialogs.openSettingsButtonLambda(this)
            }
            if (optional) {
                OutlinedButton(onClick = onInstallPermissionDismissed, modifier = Modifier.fillMaxWidth(), border = outlineBorder()) {
                    ComposableSingletonsAppUpdateDialogs.cancelOutlinedButtonLambda3(this)
                }
            }
        }
        // While isDownloading is true, an errorMessage is ignored here and the progress dialog
        // renders instead.
        state.errorMessage != null && !state.isDownloading -> AppUpdateDialogFrame(
            title = stringResource(R.string.app_update_download_failed_title),
            cardWidth = cardWidth,
            onDismissRequest = onDismissDownload.takeIf { optional },
        ) {
            // The null check in the branch condition lets errorMessage pass as a String.
            AppUpdateBodyText(state.errorMessage)
            // Retry shows whether or not the update is required; cancel shows only when the update
            // is optional.
            Button(onClick = onRetryDownload, modifier = Modifier.fillMaxWidth(), colors = primaryButtonColors()) {
                ComposableSingletonsAppUpdateDialogs.retryButtonLambda(this)
            }
            if (optional) {
                OutlinedButton(onClick = onDismissDownload, modifier = Modifier.fillMaxWidth(), border = outlineBorder()) {
                    ComposableSingletonsAppUpdateDialogs.cancelOutlinedButtonLambda2(this)
                }
            }
        }
        state.isDownloading -> AppUpdateDialogFrame(
            title = stringResource(R.string.app_update_downloading_title),
            cardWidth = cardWidth,
            onDismissRequest = onDismissDownload.takeIf { optional },
        ) {
            // downloadProgress is used as a fraction: the bar takes it directly and the label
            // multiplies it by 100.
            CuroLinearProgressBar(progress = state.downloadProgress, modifier = Modifier.fillMaxWidth())
            // toInt truncates, so 0.999 reads 99% and only 1.0 reads 100%.
            AppUpdateBodyText(
                stringResource(R.string.app_update_download_progress_percent, (state.downloadProgress * 100).toInt()),
            )
            // Cancel here calls the same onDismissDownload as the failed branch. For a required
            // update no button is shown, so the dialog stays until the state changes.
            if (optional) {
                OutlinedButton(onClick = onDismissDownload, modifier = Modifier.fillMaxWidth(), border = outlineBorder()) {
                    ComposableSingletonsAppUpdateDialogs.cancelOutlinedButtonLambda2(this)
                }
            }
        }
        state.showUpdate -> AppUpdateDialogFrame(
            title = stringResource(R.string.app_update_title),
            cardWidth = cardWidth,
            onDismissRequest = onDismissUpdate.takeIf { optional },
        ) {
            // A blank version name drops the version line instead of showing an empty label.
            if (state.versionName.isNotBlank()) {
                Text(
                    text = stringResource(R.string.app_update_version_label, state.versionName),
                    color = DashboardChromeColors.orange,
                    style = CuroTextStyles.body(fontSize = 13.sp, fontWeight = FontWeight.SemiBold),
                )
            }
            // Blank notes fall back to the default release-notes string resource.
            val notes = state.releaseNotes.ifBlank { stringResource(R.string.app_update_default_release_notes) }
            // optional is passed as isIdle; in AppUpdateDialogsBoxContent a false isIdle draws one
            // download button and no cancel.
            BoxWithConstraints(
                content = appUpdateDialogBoxContent(
                    text = notes,
                    width = cardWidth,
                    isIdle = optional,
                    onDownloadAndInstallAction = onConfirmUpdate,
                    onDismissAction = onDismissUpdate,
                ),
            )
        }
    }
}

/**
 * Body of the update offer: the release notes, then download-and-install and, when [isIdle]
 * (nothing forces the update), cancel. [width] is the card width in dp; narrow cards stack the
 * buttons.
 */
@Composable
internal fun AppUpdateDialogsBoxContent(
    text: String,
    width: Float,
    isIdle: Boolean,
    onDownloadAndInstallAction: () -> Unit,
    onDismissAction: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Notes are capped at 240 dp and scroll inside that space, so long notes do not push the
        // buttons down.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 240.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Parsed on each recomposition. Level 1 headings ("# Title") get 16 sp and deeper ones
            // ("## Fixes") get 14 sp; bullets are prefixed with a bullet character.
            parseMarkdownBlocks(text).forEach { block ->
                when (block) {
                    is MarkdownBlock.Heading -> Text(
                        text = block.text,
                        color = DashboardChromeColors.text,
                        style = CuroTextStyles.heading(fontSize = if (block.level <= 1) 16.sp else 14.sp),
                    )
                    is MarkdownBlock.Bullet -> AppUpdateBodyText("\u2022 ${block.text}")
                    is MarkdownBlock.Paragraph -> AppUpdateBodyText(block.text)
                }
            }
        }
        // A required update draws only the full-width download button.
        if (!isIdle) {
            Button(onClick = onDownloadAndInstallAction, modifier = Modifier.fillMaxWidth(), colors = primaryButtonColors()) {
                ComposableSingletonsAppUpdateDialogs.downloadAndInstallButtonLambda2(this)
            }
        } else if (width < APP_UPDATE_BUTTON_ROW_MIN_WIDTH_DP) {
            // Under 340 dp the buttons stack, with download on top: a 316.8 dp card from a 360 dp
            // screen lands here.
            Button(onClick = onDownloadAndInstallAction, modifier = Modifier.fillMaxWidth(), colors = primaryButtonColors()) {
                ComposableSingletonsAppUpdateDialogs.downloadAndInstallButtonLambda1(this)
            }
            OutlinedButton(onClick = onDismissAction, modifier = Modifier.fillMaxWidth(), border = outlineBorder()) {
                ComposableSingletonsAppUpdateDialogs.cancelOutlinedButtonLambda1(this)
            }
        } else {
            // At 340 dp or wider the buttons split the row equally, with cancel on the left and
            // download on the right.
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedButton(onClick = onDismissAction, modifier = Modifier.weight(1f), border = outlineBorder()) {
                    ComposableSingletonsAppUpdateDialogs.cancelOutlinedButtonLambda1(this)
                }
                Button(onClick = onDownloadAndInstallAction, modifier = Modifier.weight(1f), colors = primaryButtonColors()) {
                    ComposableSingletonsAppUpdateDialogs.downloadAndInstallButtonLambda1(this)
                }
            }
        }
    }
}

/**
 * Splits release notes into blocks: lines starting with '#' are headings (level = number of '#'),
 * lines starting with "- " or "* " bullets, other non-blank lines paragraphs.
 */
internal fun parseMarkdownBlocks(text: String): List<MarkdownBlock> =
    text.lines().map(String::trim).filter(String::isNotEmpty).map { line ->
        when {
            // Lines are already trimmed, so indented headings count. The level counts leading '#'
            // characters: "### Notes" gives level 3 and text "Notes", a lone "#" gives level 1 and
            // empty text, and "#tag" is a heading too.
            line.startsWith("#") -> MarkdownBlock.Heading(
                level = line.takeWhile { it == '#' }.length,
                text = line.trimStart('#').trim(),
            )
            // The marker needs a following space: "- item" gives bullet "item", while "-item" and
            // a trimmed lone "-" stay paragraphs.
            line.startsWith("- ") || line.startsWith("* ") -> MarkdownBlock.Bullet(line.drop(2).trim())
            else -> MarkdownBlock.Paragraph(line)
        }
    }

/**
 * Dialog window with a scrim and a titled card of [cardWidth] dp. A null [onDismissRequest]
 * ignores back presses and outside taps, for required updates.
 */
@Composable
private fun AppUpdateDialogFrame(
    title: String,
    cardWidth: Float,
    onDismissRequest: (() -> Unit)?,
    content: @Composable () -> Unit,
) {
    // Back press dismisses only when a callback is given; outside taps never dismiss. The wrapper
    // lambda lets Dialog take a null callback, and usePlatformDefaultWidth = false lets cardWidth
    // set the width.
    Dialog(
        onDismissRequest = { onDismissRequest?.invoke() },
        properties = DialogProperties(
            dismissOnBackPress = onDismissRequest != null,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
    ) {
        // Fills the window so the scrim covers it, with the card centred.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(CuroColors.dialogScrim),
            contentAlignment = Alignment.Center,
        ) {
            Surface(
                modifier = Modifier.width(cardWidth.dp),
                shape = RoundedCornerShape(20.dp),
                color = DashboardChromeColors.popupBackgroundColor,
                border = BorderStroke(1.dp, CuroColors.cardBorderSubtle),
            ) {
                // Title and content share this column, 12 dp apart, inside 24 dp side padding and
                // 20 dp vertical padding.
                Column(
                    modifier = Modifier.padding(horizontal = 24.dp, vertical = 20.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text(
                        text = title,
                        color = CuroColors.textPrimary,
                        style = CuroTextStyles.heading(fontSize = 18.sp, fontWeight = FontWeight.Bold),
                    )
                    // Branch content lands in this column, so its items get the same 12 dp
                    // spacing.
                    content()
                }
            }
        }
    }
}

/**
 * Muted 13 sp text for messages, paragraphs, bullets and the progress percent.
 */
@Composable
private fun AppUpdateBodyText(text: String) {
    Text(text = text, color = CuroColors.textMuted, style = CuroTextStyles.body(fontSize = 13.sp, lineHeight = 18.sp))
}

/**
 * Composable because ButtonDefaults.buttonColors reads the theme; it gives an orange fill with a
 * white label.
 */
@Composable
private fun primaryButtonColors() = ButtonDefaults.buttonColors(
    containerColor = CuroColors.coreOrange,
    contentColor = Color.White,
)

/**
 * A plain function, since a BorderStroke needs no composition.
 */
private fun outlineBorder() = BorderStroke(1.dp, DashboardChromeColors.border)
