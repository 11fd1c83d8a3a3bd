/*
 * Runs the offline sign-in panel: it lists the locally saved pilots and accounts, lets the user
 * filter and sort them, select one, and unlock it with a PIN typed on a keypad dialog.
 * SavedPilotListPanel owns all the state. It merges the two input lists into rows, keeps a
 * selected key that points at an existing row, and derives the visible rows from the query and
 * sort order. It passes rows to SavedPilotListItem and the search controls to
 * SavedPilotSearchAndSortRow. Keypad callbacks add digits to the pin state; once the pin reaches
 * OfflinePinRules.LENGTH, verifyOfflineLogin is awaited, and the result either triggers onVerified
 * or shows an error and clears the pin. Removing a row goes through a confirmation dialog before
 * onRemoveProfile is awaited, and with no rows a loading row or an empty state replaces the list.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.domain.auth.OfflinePinLoginResult
import com.elvitec.curo.flightlog.domain.auth.OfflinePinRules
import com.elvitec.curo.flightlog.domain.model.PilotProfile
import com.elvitec.curo.flightlog.domain.model.UserIdentity
import com.elvitec.curo.flightlog.feature.shell.ui.ProfileAvatar
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroFontFamilies
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroTextStyles
import com.elvitec.curo.flightlog.feature.shell.ui.theme.DashboardChromeColors
import kotlinx.coroutines.launch

/**
 * The caller supplies the data and callbacks, and onVerified runs only after verifyOfflineLogin
 * returns Success. Passing null for onRemoveProfile, onCancel or onContinueWithCuro hides the
 * delete icons, the cancel buttons or the continue button respectively. For both verification and
 * removal, a row of kind PILOT passes its id as pilotId with a null userIdentityId, and a row of
 * kind ACCOUNT passes it the other way round.
 */
@Composable
fun SavedPilotListPanel(
    pilots: List<PilotProfile>,
    accounts: List<UserIdentity>,
    onVerified: () -> Unit,
    verifyOfflineLogin: suspend (pilotId: String?, userIdentityId: String?, pin: String) -> OfflinePinLoginResult,
    modifier: Modifier = Modifier,
    isLoading: Boolean = false,
    onRemoveProfile: (suspend (pilotId: String?, userIdentityId: String?) -> Unit)? = null,
    onCancel: (() -> Unit)? = null,
    onContinueWithCuro: (() -> Unit)? = null,
) {
    val metrics = LoginLayoutMetrics
    // This scope is tied to the panel's place in composition, so a running verification or removal
    // is cancelled if the panel leaves the screen.
    val coroutineScope = rememberCoroutineScope()
    // The merged rows are rebuilt only when pilots or accounts change by equality, so selection
    // keys and list item keys stay stable across ordinary recompositions.
    val allRows = remember(pilots, accounts) { mergeOfflineLoginRows(pilots, accounts) }
    // The query, sort order, selected key and dialog flag use rememberSaveable and survive
    // configuration changes. The pin, its error and lock flags, and the pending removal use plain
    // remember and reset. After a rotation, an open PIN dialog therefore returns with an empty pin
    // and no error.
    var query by rememberSaveable { mutableStateOf("") }
    var sortOrder by rememberSaveable { mutableStateOf(PilotSortOrder.LATEST) }
    var selectedKey by rememberSaveable { mutableStateOf<String?>(null) }
    var pin by remember { mutableStateOf("") }
    var pinError by remember { mutableStateOf(false) }
    // This holds a string resource id rather than text. Every failed verification writes the same
    // offline_pin_login_error id, so in this code the message never varies.
    var pinErrorRes by remember { mutableStateOf(R.string.offline_pin_login_error) }
    var showPinDialog by rememberSaveable { mutableStateOf(false) }
    // This is true while verifyOfflineLogin is running. Digits and backspace are ignored, and the
    // keypad is shown disabled and submitting.
    var pinLocked by remember { mutableStateOf(false) }
    // While this is non-null, the removal confirmation dialog is open for that row; dismissing or
    // confirming sets it back to null.
    var pendingRemoveRow by remember { mutableStateOf<OfflineLoginRowUi?>(null) }

    // Keep the selection pointing at an existing row.
    LaunchedEffect(allRows) {
        // The effect runs on first composition and again whenever allRows changes, so a fresh list
        // always gets checked here.
        if (allRows.isEmpty()) {
            selectedKey = null
            return@LaunchedEffect
        }
        // The fallback is the first row in merge order, not the first visible row, so the current
        // search never affects which row gets picked. Example: if the selected pilot is removed
        // and allRows shrinks from three rows to two, its key no longer matches and selection
        // moves to the new first row.
        if (selectedKey == null || allRows.none { it.stableKey() == selectedKey }) {
            selectedKey = allRows.first().stableKey()
        }
    }

    // This is recomputed only when the rows, the query or the sort order change. Filtering runs
    // before sorting.
    val visibleRows = remember(allRows, query, sortOrder) {
        val filtered = allRows.filter { row ->
            if (query.isBlank()) {
                true
            } else {
                // Matching is a case-insensitive substring test on the trimmed query, checked
                // against the display name and, when present, the email. Example: the query "  ANN
                // " becomes "ann" and matches the display name "Joanna". A row with a null email
                // can only match on its name.
                val needle = query.trim().lowercase()
                row.displayName.lowercase().contains(needle) ||
                    row.email?.lowercase()?.contains(needle) == true
            }
        }
        when (sortOrder) {
            // sortedBy is stable, so names that are equal after lowercasing keep their merge
            // order. LATEST puts the largest lastLoginEpochMs first, so 1700 sorts ahead of 1500.
            PilotSortOrder.ALPHABETICAL -> filtered.sortedBy { it.displayName.lowercase() }
            PilotSortOrder.LATEST -> filtered.sortedByDescending { it.lastLoginEpochMs }
        }
    }

    // The selected row is looked up in allRows rather than visibleRows. A selected row hidden by
    // the search still sets the PIN button label and can still open the dialog.
    val selectedRow = allRows.find { it.stableKey() == selectedKey }
    val canOpenPinDialog = selectedRow != null

    Surface(
        modifier = modifier.fillMaxHeight(),
        shape = RoundedCornerShape(metrics.splitPanelCornerRadius),
        color = DashboardChromeColors.main,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
        border = BorderStroke(1.dp, DashboardChromeColors.border),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    horizontal = metrics.splitPanelPaddingHorizontal,
                    vertical = metrics.splitPanelPaddingVertical,
                ),
            verticalArrangement = Arrangement.spacedBy(metrics.splitInnerSpacing),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Icon(
                    imageVector = Icons.Filled.ManageAccounts,
                    contentDescription = null,
                    modifier = Modifier.size(metrics.splitIconMedium),
                    tint = DashboardChromeColors.orange,
                )
                Text(
                    text = stringResource(R.string.login_saved_pilot_section_title).uppercase(),
                    color = DashboardChromeColors.orange,
                    style = CuroTextStyles.heading(
                        fontSize = metrics.splitSectionLabel,
                        fontWeight = FontWeight.SemiBold,
                        letterSpacing = metrics.letterSpacingSectionLabel,
                    ),
                )
            }

            when {
                // The spinner appears only while loading with nothing to show yet. Once rows
                // exist, the list is shown even if isLoading is still true.
                isLoading && allRows.isEmpty() -> {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = DashboardChromeColors.orange,
                            strokeWidth = 2.dp,
                        )
                        Text(
                            text = stringResource(R.string.offline_pin_loading),
                            color = DashboardChromeColors.textMuted,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }

                // With no rows and no pending load, the empty state takes the spare height through
                // weight. The buttons after this when block decide which action is offered.
                allRows.isEmpty() -> {
                    SavedPilotEmptyState(modifier = Modifier.weight(1f))
                }

                else -> {
                    SavedPilotSearchAndSortRow(
                        query = query,
                        onQueryChange = { query = it },
                        sortOrder = sortOrder,
                        onSortOrderChange = { sortOrder = it },
                    )
                    // With weight(1f), the list fills the height between the search row and the
                    // action row, so the buttons stay at the bottom however many rows there are.
                    LazyColumn(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(metrics.splitListItemSpacing),
                    ) {
                        // Rows exist but the query matches none of them, so a single message item
                        // takes the list's place.
                        if (visibleRows.isEmpty()) {
                            item {
                                Text(
                                    text = stringResource(R.string.login_search_pilots_no_results),
                                    modifier = Modifier.padding(vertical = 8.dp),
                                    color = DashboardChromeColors.textMuted,
                                    style = CuroTextStyles.body(fontSize = metrics.splitListMeta),
                                )
                            }
                        } else {
                            // stableKey keys let Compose keep each item's identity while rows are
                            // re-sorted or filtered. Tapping a row selects it and opens the PIN
                            // dialog at once with an empty, unlocked, error-free pin. The delete
                            // icon is passed only when onRemoveProfile exists, and it only opens
                            // the confirmation dialog.
                            items(visibleRows, key = { it.stableKey() }) { row ->
                                SavedPilotListItem(
                                    ui = row,
                                    isSelected = selectedKey == row.stableKey(),
                                    onClick = {
                                        selectedKey = row.stableKey()
                                        showPinDialog = true
                                        pin = ""
                                        pinError = false
                                        pinLocked = false
                                    },
                                    onRemove = onRemoveProfile?.let {
                                        { pendingRemoveRow = row }
                                    },
                                )
                            }
                        }
                    }
                    // This action row appears only when rows exist. It holds the PIN button, plus
                    // a cancel button when onCancel is given.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(metrics.splitActionButtonGap),
                    ) {
                        // The button is disabled without a selection; the check inside onClick
                        // repeats that rule. Reopening the dialog from here clears the typed pin
                        // and the error flag.
                        Surface(
                            onClick = {
                                if (canOpenPinDialog) {
                                    showPinDialog = true
                                    pin = ""
                                    pinError = false
                                }
                            },
                            modifier = Modifier
                                .weight(1f)
                                .height(metrics.offlineGateButtonHeight),
                            enabled = canOpenPinDialog,
                            shape = RoundedCornerShape(12.dp),
                            color = if (canOpenPinDialog) {
                                DashboardChromeColors.orange
                            } else {
                                DashboardChromeColors.iconWell
                            },
                        ) {
                            Row(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(horizontal = 8.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Center,
                            ) {
                                // Content is white on the orange fill when enabled and muted on
                                // the icon-well fill when disabled, matching the surface colour
                                // chosen above.
                                val contentColor = if (canOpenPinDialog) Color.White else DashboardChromeColors.textMuted
                                Icon(
                                    imageVector = Icons.Filled.Lock,
                                    contentDescription = null,
                                    modifier = Modifier.size(metrics.iconSmall),
                                    tint = contentColor,
                                )
                                Spacer(Modifier.width(4.dp))
                                // With a selection, the label inserts the row's firstName into a
                                // format string. Without one, a generic continue label is shown.
                                Text(
                                    text = selectedRow?.let {
                                        stringResource(R.string.login_enter_pin_action, it.firstName())
                                    } ?: stringResource(R.string.login_saved_pilot_continue),
                                    modifier = Modifier.weight(1f, fill = false),
                                    color = contentColor,
                                    style = CuroTextStyles.body(
                                        fontSize = metrics.offlineGateButtonFont,
                                        fontWeight = FontWeight.SemiBold,
                                    ),
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                )
                            }
                        }
                        // This cancel button sits beside the PIN button only when rows exist. The
                        // full-width cancel further down covers the empty case, so at most one
                        // cancel button is ever shown.
                        if (onCancel != null) {
                            OutlinedButton(
                                onClick = onCancel,
                                modifier = Modifier
                                    .weight(1f)
                                    .height(metrics.offlineGateButtonHeight),
                                shape = RoundedCornerShape(metrics.buttonCornerRadius),
                                border = BorderStroke(1.dp, DashboardChromeColors.border),
                                colors = ButtonDefaults.outlinedButtonColors(
                                    containerColor = Color.Transparent,
                                    contentColor = DashboardChromeColors.text,
                                ),
                                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp),
                            ) {
                                Icon(
                                    imageVector = Icons.Filled.Close,
                                    contentDescription = null,
                                    modifier = Modifier.size(metrics.iconSmall),
                                )
                                Spacer(Modifier.size(4.dp))
                                Text(
                                    text = stringResource(R.string.cancel),
                                    maxLines = 1,
                                    style = CuroTextStyles.body(
                                        fontSize = metrics.offlineGateButtonFont,
                                        fontWeight = FontWeight.SemiBold,
                                    ),
                                )
                            }
                        }
                    }
                }
            }

            // Continue is offered only when loading has finished, nothing is saved and a callback
            // is given. While loading with no rows, this branch is skipped and the cancel button,
            // if any, is shown instead.
            if (!isLoading && allRows.isEmpty() && onContinueWithCuro != null) {
                Surface(
                    onClick = onContinueWithCuro,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(metrics.splitButtonHeight),
                    shape = RoundedCornerShape(metrics.splitButtonCornerRadius),
                    color = DashboardChromeColors.orange,
                ) {
                    Row(
                        modifier = Modifier.fillMaxSize(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center,
                    ) {
                        Text(
                            text = stringResource(R.string.login_continue_with_curo),
                            color = Color.White,
                            style = CuroTextStyles.body(
                                fontSize = metrics.splitButtonFont,
                                fontWeight = FontWeight.SemiBold,
                            ),
                        )
                        Spacer(Modifier.width(6.dp))
                        Icon(
                            imageVector = Icons.Outlined.ChevronRight,
                            contentDescription = null,
                            modifier = Modifier.size(metrics.splitIconMedium),
                            tint = Color.White,
                        )
                    }
                }
            } else if (onCancel != null && allRows.isEmpty()) {
                // This is reached only when there are no rows and the continue branch did not
                // apply, meaning loading is still on or onContinueWithCuro is null.
                OutlinedButton(
                    onClick = onCancel,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(metrics.splitButtonHeight),
                    shape = RoundedCornerShape(metrics.splitButtonCornerRadius),
                    border = BorderStroke(1.dp, DashboardChromeColors.border),
                    colors = ButtonDefaults.outlinedButtonColors(
                        containerColor = Color.Transparent,
                        contentColor = DashboardChromeColors.text,
                    ),
                ) {
                    Text(
                        text = stringResource(R.string.cancel),
                        style = CuroTextStyles.body(
                            fontSize = metrics.splitButtonFont,
                            fontWeight = FontWeight.SemiBold,
                        ),
                    )
                }
            }
        }
    }

    // The dialog is drawn outside the Surface so it overlays the whole panel. It needs both a
    // pending row and the callback, though pendingRemoveRow can only be set when onRemoveProfile
    // is non-null.
    pendingRemoveRow?.let { row ->
        if (onRemoveProfile != null) {
            // Confirming clears pendingRemoveRow before launching, so the dialog closes at once
            // instead of staying open while onRemoveProfile is awaited.
            AlertDialog(
                onDismissRequest = { pendingRemoveRow = null },
                confirmButton = {
                    TextButton(
                        onClick = {
                            val pilotId = row.id.takeIf { row.kind == OfflineLoginRowKind.PILOT }
                            val accountId = row.id.takeIf { row.kind == OfflineLoginRowKind.ACCOUNT }
                            pendingRemoveRow = null
                            coroutineScope.launch {
                                // The removal finishes before the selection check. If the removed
                                // row was still selected, its key is cleared, and the
                                // LaunchedEffect above chooses a row when allRows next changes.
                                onRemoveProfile(pilotId, accountId)
                                if (selectedKey == row.stableKey()) {
                                    selectedKey = null
                                }
                            }
                        },
                    ) {
                        Text(stringResource(R.string.offline_login_remove_profile_confirm))
                    }
                },
                dismissButton = {
                    TextButton(onClick = { pendingRemoveRow = null }) {
                        Text(stringResource(R.string.cancel))
                    }
                },
                title = { Text(stringResource(R.string.offline_login_remove_profile_dialog_title)) },
                text = {
                    Text(
                        stringResource(
                            R.string.offline_login_remove_profile_dialog_body,
                            row.displayName,
                        ),
                    )
                },
                containerColor = DashboardChromeColors.popupBackgroundColor,
            )
        }
    }

    // Both the flag and a resolved row are required. If the selected row vanishes, the dialog
    // hides while showPinDialog stays true, and it shows again as soon as a selection resolves.
    if (showPinDialog && selectedRow != null) {
        QuickAccessPinDialog(
            firstName = selectedRow.firstName(),
            pin = pin,
            isLocked = pinLocked,
            isError = pinError,
            errorRes = pinErrorRes,
            onDismiss = {
                showPinDialog = false
                pin = ""
                pinError = false
                pinLocked = false
            },
            onDigit = { digit ->
                if (!pinLocked && pin.length < OfflinePinRules.LENGTH) {
                    // Digits beyond the PIN length, or typed while locked, are dropped by the
                    // guard above. Typing a new digit hides any previous error.
                    pin += digit
                    pinError = false
                    // A full four-digit PIN is verified right away.
                    if (pin.length == OfflinePinRules.LENGTH) {
                        // Example with a length of four: the fourth digit passes this check and
                        // verification starts. A fifth tap is rejected by the length guard even
                        // before the lock takes effect.
                        coroutineScope.launch {
                            pinLocked = true
                            // selectedRow is the row captured when this digit was typed, so
                            // verification targets that row even if the selection changes while it
                            // runs.
                            val pilotId = selectedRow.id.takeIf { selectedRow.kind == OfflineLoginRowKind.PILOT }
                            val accountId = selectedRow.id.takeIf { selectedRow.kind == OfflineLoginRowKind.ACCOUNT }
                            // This suspends until the result arrives. The pin sent is read from
                            // state at this point, and the guards keep it from changing in the
                            // meantime.
                            val result = verifyOfflineLogin(pilotId, accountId, pin)
                            // The lock is released before branching, so the user can type again
                            // straight after a failure.
                            pinLocked = false
                            // Every result other than Success is handled the same way: the generic
                            // error is shown and the pin is emptied for a retry.
                            if (result is OfflinePinLoginResult.Success) {
                                showPinDialog = false
                                pin = ""
                                // The dialog state is reset before onVerified runs, so the panel
                                // is left closed and empty whatever the caller does next.
                                onVerified()
                            } else {
                                pinErrorRes = R.string.offline_pin_login_error
                                pinError = true
                                pin = ""
                            }
                        }
                    }
                }
            },
            onBackspace = {
                if (pin.isNotEmpty() && !pinLocked) {
                    // Backspace removes the last digit and also hides the error; it does nothing
                    // on an empty pin or while locked.
                    pin = pin.dropLast(1)
                    pinError = false
                }
            },
        )
    }
}

/**
 * Adapts the panel's state to OfflinePinKeypadDialog. The lock flag both disables the keypad and
 * marks it as submitting, and the error resource id is resolved to text here whether or not the
 * error is shown.
 */
@Composable
private fun QuickAccessPinDialog(
    firstName: String,
    pin: String,
    isLocked: Boolean,
    isError: Boolean,
    errorRes: Int,
    onDismiss: () -> Unit,
    onDigit: (String) -> Unit,
    onBackspace: () -> Unit,
) {
    OfflinePinKeypadDialog(
        title = stringResource(R.string.offline_pin_login_label),
        pin = pin,
        onDismiss = onDismiss,
        onDigit = onDigit,
        onBackspace = onBackspace,
        subtitle = stringResource(R.string.login_enter_pin_for_pilot, firstName),
        showError = isError,
        error = stringResource(errorRes),
        enabled = !isLocked,
        submitting = isLocked,
    )
}

/**
 * The query and sort order come from the caller and are reported back through the two callbacks.
 * The only local state is the field's focus, which colours its border.
 */
@Composable
private fun SavedPilotSearchAndSortRow(
    query: String,
    onQueryChange: (String) -> Unit,
    sortOrder: PilotSortOrder,
    onSortOrderChange: (PilotSortOrder) -> Unit,
) {
    val metrics = LoginLayoutMetrics
    val fieldShape = RoundedCornerShape(metrics.splitFieldCornerRadius)
    // The line height equals the font size, font padding is turned off, and the line height is
    // trimmed at both ends and centred. This keeps a single line of text vertically centred in the
    // fixed-height field.
    val searchTextStyle = CuroTextStyles.body(
        fontSize = metrics.splitSearchFieldFont,
    ).copy(
        color = DashboardChromeColors.text,
        lineHeight = metrics.splitSearchFieldFont,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
        lineHeightStyle = LineHeightStyle(
            alignment = LineHeightStyle.Alignment.Center,
            trim = LineHeightStyle.Trim.Both,
        ),
    )
    // This local focus flag only switches the border between orange and the normal border colour.
    // It uses plain remember and is not saved.
    val isFocused = remember { mutableStateOf(false) }

    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Surface(
            modifier = Modifier
                .weight(1f)
                .height(metrics.splitSearchFieldHeight),
            shape = fieldShape,
            color = DashboardChromeColors.popupBackgroundColor,
            border = BorderStroke(
                1.dp,
                if (isFocused.value) DashboardChromeColors.orange else DashboardChromeColors.border,
            ),
        ) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Icon(
                    imageVector = Icons.Filled.Search,
                    contentDescription = null,
                    modifier = Modifier.size(metrics.splitIconSmall),
                    tint = DashboardChromeColors.textMuted,
                )
                // singleLine keeps the field to one line, and every edit goes straight to
                // onQueryChange with no trimming here; trimming happens only when filtering.
                BasicTextField(
                    value = query,
                    onValueChange = onQueryChange,
                    modifier = Modifier
                        .weight(1f)
                        .onFocusChanged { isFocused.value = it.isFocused },
                    singleLine = true,
                    textStyle = searchTextStyle,
                    cursorBrush = SolidColor(DashboardChromeColors.orange),
                    decorationBox = { innerTextField ->
                        Box(
                            modifier = Modifier.fillMaxWidth(),
                            contentAlignment = Alignment.CenterStart,
                        ) {
                            // The placeholder appears only for a truly empty string. A query of
                            // spaces hides it, even though the filter treats a blank query as no
                            // filter.
                            if (query.isEmpty()) {
                                Text(
                                    text = stringResource(R.string.login_search_pilots_placeholder),
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                    style = searchTextStyle.copy(
                                        color = DashboardChromeColors.textMuted,
                                    ),
                                )
                            }
                            // The inner field is drawn after the placeholder, so typed text and
                            // the cursor sit on top of it in the same box.
                            innerTextField()
                        }
                    },
                )
            }
        }

        // Tapping the chip that is already selected reports the same order again; there is no
        // toggle back to the other order.
        SavedPilotSortChip(
            label = stringResource(R.string.login_sort_az),
            selected = sortOrder == PilotSortOrder.ALPHABETICAL,
            onClick = { onSortOrderChange(PilotSortOrder.ALPHABETICAL) },
        )
        SavedPilotSortChip(
            label = stringResource(R.string.login_sort_latest),
            selected = sortOrder == PilotSortOrder.LATEST,
            onClick = { onSortOrderChange(PilotSortOrder.LATEST) },
        )
    }
}

/**
 * A rounded selector chip whose border and text turn orange when selected; its click goes straight
 * to the caller.
 */
@Composable
private fun SavedPilotSortChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val metrics = LoginLayoutMetrics
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(metrics.splitChipCornerRadius),
        color = DashboardChromeColors.popupBackgroundColor,
        border = BorderStroke(
            1.dp,
            if (selected) DashboardChromeColors.orange else DashboardChromeColors.border,
        ),
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            color = if (selected) DashboardChromeColors.orange else DashboardChromeColors.textMuted,
            style = CuroTextStyles.body(
                fontSize = metrics.splitChipFont,
                fontWeight = FontWeight.Medium,
            ),
        )
    }
}

/**
 * One tappable card per row. Selection turns the border and name orange and adds a check badge.
 * The delete icon appears only when onRemove is given, and its own click handler takes taps on the
 * icon instead of the card's onClick.
 */
@Composable
internal fun SavedPilotListItem(
    ui: OfflineLoginRowUi,
    isSelected: Boolean,
    onClick: () -> Unit,
    onRemove: (() -> Unit)?,
) {
    val metrics = LoginLayoutMetrics
    val borderColor = if (isSelected) DashboardChromeColors.orange else DashboardChromeColors.borderFlight
    val textColor = if (isSelected) DashboardChromeColors.orange else DashboardChromeColors.text

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(metrics.splitListItemCornerRadius),
        color = DashboardChromeColors.popupBackgroundColor,
        border = BorderStroke(1.dp, borderColor),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            ProfileAvatar(
                imageUrl = ui.avatarUrl,
                displayName = ui.displayName,
                modifier = Modifier.size(metrics.splitAvatarSize),
            )
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // weight with fill set to false lets the name shrink to its own text and leave
                    // the rest of the line to the email. A long name still ends with an ellipsis.
                    Text(
                        text = ui.displayName,
                        modifier = Modifier.weight(1f, fill = false),
                        color = textColor,
                        style = CuroTextStyles.heading(
                            fontSize = metrics.splitListName,
                            fontWeight = FontWeight.SemiBold,
                        ),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    // Null or blank emails are skipped, so no empty muted text takes up space
                    // beside the name.
                    ui.email?.takeIf { it.isNotBlank() }?.let { email ->
                        Text(
                            text = email,
                            modifier = Modifier.weight(1f),
                            color = DashboardChromeColors.textMuted,
                            style = CuroTextStyles.body(fontSize = metrics.splitListMeta),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }
                }
                // The second line shows whatever pilotLastUsedLabel builds from the row's
                // lastLoginEpochMs.
                Text(
                    text = pilotLastUsedLabel(ui.lastLoginEpochMs),
                    color = DashboardChromeColors.textMuted,
                    style = CuroTextStyles.body(fontSize = metrics.splitListMeta),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            // With no remove callback, the icon button is left out entirely rather than shown
            // disabled.
            if (onRemove != null) {
                IconButton(
                    onClick = onRemove,
                    modifier = Modifier.size(32.dp),
                ) {
                    Icon(
                        imageVector = Icons.Filled.Delete,
                        contentDescription = stringResource(R.string.offline_login_remove_profile_action),
                        modifier = Modifier.size(metrics.splitIconSmall),
                        tint = DashboardChromeColors.textMuted,
                    )
                }
            }
            if (isSelected) {
                Box(
                    modifier = Modifier
                        .size(20.dp)
                        .clip(CircleShape)
                        .background(DashboardChromeColors.orange),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Filled.Check,
                        contentDescription = null,
                        modifier = Modifier.size(12.dp),
                        tint = Color.White,
                    )
                }
            }
        }
    }
}

/**
 * Shows a warning title and body at the top, then a large icon centred in the remaining space. The
 * caller gives it weight, so it takes the panel's spare height.
 */
@Composable
private fun SavedPilotEmptyState(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The icon uses the theme error colour at 0.88 alpha. The tile behind it replaces that
            // alpha with 0.12, giving a faint wash of the same hue.
            val errorTint = MaterialTheme.colorScheme.error.copy(alpha = 0.88f)
            Box(
                modifier = Modifier
                    .size(28.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(errorTint.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Filled.Warning,
                    contentDescription = stringResource(R.string.warning_icon_description),
                    modifier = Modifier.size(16.dp),
                    tint = errorTint,
                )
            }
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Text(
                    text = stringResource(R.string.offline_login_empty_pilots_title),
                    color = DashboardChromeColors.text,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = CuroFontFamilies.heading,
                    lineHeight = 22.sp,
                )
                Text(
                    text = stringResource(R.string.offline_login_empty_pilots_body),
                    color = DashboardChromeColors.textMuted,
                    fontSize = 13.sp,
                    fontFamily = CuroFontFamilies.body,
                    lineHeight = 16.sp,
                )
            }
        }
        // weight takes the height left under the message, so the icon area shrinks on short
        // screens instead of pushing the panel's buttons off.
        BoxWithConstraints(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            // The icon size is 40 percent of the smaller constraint; for example, a 300 by 200 dp
            // box gives an 80 dp icon.
            Icon(
                imageVector = Icons.Filled.ManageAccounts,
                contentDescription = null,
                modifier = Modifier.size(minOf(maxWidth, maxHeight) * 0.4f),
                tint = DashboardChromeColors.textMuted,
            )
        }
    }
}
