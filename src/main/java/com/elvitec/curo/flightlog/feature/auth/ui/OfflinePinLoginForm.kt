/*
 * Renders a Compose form for offline sign-in: the user picks a saved profile from a dropdown,
 * types a PIN, and the form passes both to a supplied suspend verifier. OfflinePinLoginForm owns
 * all of the state, including the selected row key, PIN, error flag, visibility, in-flight flag
 * and the row waiting to be removed. It passes values and callbacks down to the helpers below,
 * which draw the dark selector field, chevron, leading avatar, subtitle and dropdown item text and
 * keep no state of their own. The appearance value switches between a Material default look and
 * two dark looks, one of them compact. Removing a profile first asks for confirmation in a dialog,
 * and only then runs the supplied callback.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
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
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.domain.auth.OfflinePinLoginResult
import com.elvitec.curo.flightlog.domain.auth.OfflinePinRules
import com.elvitec.curo.flightlog.domain.model.PilotProfile
import com.elvitec.curo.flightlog.domain.model.UserIdentity
import com.elvitec.curo.flightlog.feature.shell.ui.ProfileAvatar
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroColors
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroTextStyles
import com.elvitec.curo.flightlog.feature.shell.ui.theme.DashboardChromeColors

import java.util.Locale

import kotlinx.coroutines.launch

/**
 * ExposedDropdownMenuBox and menuAnchor are experimental Material3 APIs, and
 * bringIntoViewRequester is an experimental foundation API, so both opt-ins are needed for this
 * function to compile.
 */
@OptIn(ExperimentalMaterial3Api::class, androidx.compose.foundation.ExperimentalFoundationApi::class)
@Composable
fun OfflinePinLoginForm(
    pilots: List<PilotProfile>,
    /** Accounts merged with [pilots] into the selectable rows. */
    accounts: List<UserIdentity>,
    onVerified: () -> Unit,
    verifyOfflineLogin: suspend (pilotId: String?, accountId: String?, pin: String) -> OfflinePinLoginResult,
    modifier: Modifier = Modifier,
    continueLabel: String = "",
    showStepLabels: Boolean = true,
    requirePilotSelectionBeforePin: Boolean = false,
    appearance: OfflinePinLoginFormAppearance = OfflinePinLoginFormAppearance.Default,
    /** Localized hint for the profile dropdown field. Defaults to a generic prompt. */
    dropdownLabel: String? = null,
    /** When set with [OfflinePinLoginFormAppearance.OfflineLogin], shows a secondary Cancel control. */
    onCancel: (() -> Unit)? = null,
    /** When true and there are no rows, shows a spinner instead of the empty state. */
    loading: Boolean = false,
    /** Removes a profile after user confirmation. */
    onRemoveProfile: (suspend (pilotId: String?, accountId: String?) -> Unit)? = null,
) {
    // The two dark appearances take their sizes from LoginLayoutMetrics. The default appearance
    // uses the fixed dp values in the branches below instead.
    val metrics = LoginLayoutMetrics
    // LoginDark and OfflineLogin both use the dark styling, but only OfflineLogin is compact. Any
    // other appearance, such as Default, gets neither, so it falls to the plain Material branches.
    val darkLayout = appearance == OfflinePinLoginFormAppearance.LoginDark ||
        appearance == OfflinePinLoginFormAppearance.OfflineLogin
    val compactLayout = appearance == OfflinePinLoginFormAppearance.OfflineLogin
    // In the default layout these resolve to 10dp corners, a 50dp field height and 8dp spacing
    // between the column's children.
    val fieldShape = RoundedCornerShape(if (darkLayout) metrics.fieldCornerRadius else 10.dp)
    val fieldHeight = if (darkLayout) metrics.fieldHeight else 50.dp
    val fieldSpacing = if (darkLayout) metrics.formFieldSpacing else 8.dp
    // This scope is tied to the composition, so the verify, bring-into-view and removal coroutines
    // launched from it are cancelled if the form leaves the screen.
    val scope = rememberCoroutineScope()
    val pinFieldBringIntoViewRequester = remember { BringIntoViewRequester() }
    // The rows are rebuilt only when the pilots or accounts list changes. The LaunchedEffect below
    // is keyed on this list, so it re-runs exactly when the rows change.
    val rows = remember(pilots, accounts) { mergeOfflineLoginRows(pilots, accounts) }
    // The PIN and the flags below use plain remember, so they reset after recreation. Only
    // selectedKey uses rememberSaveable and survives it.
    var pin by remember { mutableStateOf("") }
    var pinError by remember { mutableStateOf(false) }
    // Holds the string resource shown under the PIN field while pinError is true.
    var pinErrorRes by remember { mutableStateOf(R.string.offline_pin_login_error) }
    // The form starts with the PIN shown in plain digits, and the eye button toggles it.
    var pinVisible by remember { mutableStateOf(true) }
    var expanded by remember { mutableStateOf(false) }
    // A non-null value opens the removal confirmation dialog at the end of this function.
    var rowPendingRemoval by remember { mutableStateOf<OfflineLoginRowUi?>(null) }
    // Guards the Continue click so a second tap cannot start a second verification while one is
    // running.
    var verifying by remember { mutableStateOf(false) }
    // The selection is kept as the row's stable key rather than the row object, so it still
    // matches after the rows list is rebuilt with new instances.
    var selectedKey by rememberSaveable { mutableStateOf<String?>(null) }

    // Keeps selectedKey consistent with rows. An empty list clears it. When a selection is
    // required, a null key stays null so the user must choose. A stale key, for example one for a
    // row that was just removed from [A, B], falls back to the first remaining row (A). A null key
    // picks the first row.
    LaunchedEffect(rows) {
        when {
            rows.isEmpty() -> selectedKey = null
            // The first matching branch wins. Because of that, this branch only skips auto-select
            // for a null key; a stale key still reaches the next branch even when
            // requirePilotSelectionBeforePin is true.
            requirePilotSelectionBeforePin && selectedKey == null -> Unit
            selectedKey != null && rows.none { it.stableKey() == selectedKey } ->
                selectedKey = rows.first().stableKey()
            selectedKey == null -> selectedKey = rows.first().stableKey()
        }
    }
    // This is null while no key is set or the key matches no row. In that case the PIN field, step
    // label and Continue button all treat the form as having no selection.
    val selected = rows.find { it.stableKey() == selectedKey }
    // Dark palette for the outlined text fields: orange text and cursor on the field background.
    // Non-dark layouts use the stock Material dropdown field colors.
    val textFieldColors = if (darkLayout) {
        OutlinedTextFieldDefaults.colors(
            focusedTextColor = CuroColors.coreOrange,
            unfocusedTextColor = CuroColors.coreOrange,
            focusedContainerColor = CuroColors.fieldBackground,
            unfocusedContainerColor = CuroColors.fieldBackground,
            cursorColor = CuroColors.coreOrange,
            focusedBorderColor = CuroColors.fieldBorderFocused,
            unfocusedBorderColor = CuroColors.fieldBorder,
            focusedLeadingIconColor = CuroColors.textMuted,
            unfocusedLeadingIconColor = CuroColors.textMuted,
            focusedTrailingIconColor = CuroColors.textPrimary,
            unfocusedTrailingIconColor = CuroColors.textPrimary,
            focusedPlaceholderColor = CuroColors.textLabel,
            unfocusedPlaceholderColor = CuroColors.textLabel,
        )
    } else {
        ExposedDropdownMenuDefaults.outlinedTextFieldColors()
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(fieldSpacing),
        horizontalAlignment = Alignment.Start,
    ) {
        // Exactly one of three states is shown: a spinner while loading with no rows yet, the
        // selector when rows exist, or an empty-state warning. Once any rows exist, the loading
        // flag is ignored.
        when {
            loading && rows.isEmpty() -> {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        strokeWidth = 2.dp,
                        color = MaterialTheme.colorScheme.secondary,
                    )
                    Text(
                        text = stringResource(R.string.offline_pin_loading),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.secondary,
                    )
                }
            }
            rows.isNotEmpty() -> {
                if (showStepLabels) {
                    Text(
                        text = stringResource(R.string.offline_pin_login_step_select),
                        style = CuroTextStyles.heading(
                            fontSize = if (compactLayout) metrics.fontSectionLabel else MaterialTheme.typography.titleSmall.fontSize,
                            fontWeight = FontWeight.SemiBold,
                            letterSpacing = if (compactLayout) metrics.letterSpacingSectionLabel else 0.sp,
                        ),
                        color = if (darkLayout) CuroColors.textLabel else MaterialTheme.colorScheme.onBackground,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                // Tapping the anchor toggles the menu. Choosing an item or dismissing the menu
                // closes it.
                ExposedDropdownMenuBox(
                    expanded = expanded,
                    onExpandedChange = { expanded = !expanded },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    if (darkLayout) {
                        // Dark layouts draw the anchor as a custom Surface instead of a text
                        // field. menuAnchor on its modifier is what lets taps on it open the menu.
                        LoginDarkProfileSelectorField(
                            modifier = Modifier
                                .menuAnchor()
                                .fillMaxWidth()
                                .height(fieldHeight),
                            selected = selected,
                            dropdownLabel = dropdownLabel,
                            expanded = expanded,
                            shape = fieldShape,
                            compact = compactLayout,
                        )
                    } else {
                        // The field is read-only and ignores edits, so it works only as a menu
                        // anchor that shows the selected name.
                        OutlinedTextField(
                            value = if (selected != null) selected.displayName else "",
                            onValueChange = {},
                            readOnly = true,
                            modifier = Modifier
                                .menuAnchor()
                                .fillMaxWidth()
                                .height(fieldHeight),
                            textStyle = MaterialTheme.typography.bodyMedium.copy(
                                fontSize = if (darkLayout) metrics.fontField else MaterialTheme.typography.bodyMedium.fontSize,
                                fontWeight = if (selected != null) FontWeight.SemiBold else FontWeight.Normal,
                            ),
                            placeholder = {
                                if (selected == null) {
                                    // A caller-supplied dropdownLabel replaces the localized
                                    // default prompt.
                                    Text(dropdownLabel ?: stringResource(R.string.offline_pin_login_dropdown_label))
                                }
                            },
                            leadingIcon = {
                                OfflineLoginProfileLeading(
                                    row = selected,
                                    darkStyle = false,
                                    avatarSize = if (darkLayout) metrics.avatarSize else 28.dp,
                                    iconSize = if (darkLayout) metrics.iconField else 20.dp,
                                )
                            },
                            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
                            singleLine = true,
                            shape = fieldShape,
                            colors = if (darkLayout) textFieldColors else ExposedDropdownMenuDefaults.outlinedTextFieldColors(),
                        )
                    }

                    // Elevation is zeroed and a border is drawn with the same thickness and color
                    // family as the field, so the open menu looks like the field's outline rather
                    // than a floating card.
                    ExposedDropdownMenu(
                        modifier = Modifier,
                        expanded = expanded,
                        onDismissRequest = { expanded = false },
                        shape = fieldShape,
                        containerColor = if (darkLayout) CuroColors.fieldBackground else MaterialTheme.colorScheme.surface,
                        tonalElevation = 0.dp,
                        shadowElevation = 0.dp,
                        border = BorderStroke(
                            OutlinedTextFieldDefaults.UnfocusedBorderThickness,
                            if (darkLayout) CuroColors.fieldBorder else MaterialTheme.colorScheme.outline,
                        ),
                    ) {
                        // Choosing a row stores its key, closes the menu and clears any PIN error.
                        // The typed PIN is kept when switching rows.
                        rows.forEach { row ->
                            DropdownMenuItem(
                                text = {
                                    OfflineLoginDropdownItemText(
                                        row = row,
                                        darkStyle = darkLayout,
                                    )
                                },
                                onClick = {
                                    selectedKey = row.stableKey()
                                    expanded = false
                                    pinError = false
                                },
                                modifier = Modifier.fillMaxWidth(),
                                leadingIcon = {
                                    OfflineLoginProfileLeading(
                                        row = row,
                                        darkStyle = darkLayout,
                                        avatarSize = if (darkLayout) metrics.avatarSize else 28.dp,
                                        iconSize = if (darkLayout) metrics.iconField else 20.dp,
                                    )
                                },
                                trailingIcon = if (onRemoveProfile != null) {
                                    {
                                        // Tapping the trash icon only records the row. The
                                        // confirmation dialog at the bottom of this function does
                                        // the actual removal.
                                        IconButton(onClick = { rowPendingRemoval = row }) {
                                            Icon(
                                                Icons.Filled.Delete,
                                                contentDescription = stringResource(
                                                    R.string.offline_login_remove_profile_action,
                                                ),
                                                tint = if (darkLayout) CuroColors.textMuted else MaterialTheme.colorScheme.onSurfaceVariant,
                                            )
                                        }
                                    }
                                } else {
                                    // With no removal callback, each item has no trailing slot at
                                    // all.
                                    null
                                },
                                contentPadding = ExposedDropdownMenuDefaults.ItemContentPadding,
                            )
                        }
                    }
                }

                // The PIN step label shows only once a row is selected and step labels are on. The
                // name is upper-cased with Locale.ROOT, so the result does not change with the
                // device language.
                if (!(requirePilotSelectionBeforePin && selected == null)) {
                    if (selected != null && showStepLabels) {
                        Text(
                            text = stringResource(
                                R.string.offline_pin_login_step_pin,
                                selected.displayName.uppercase(Locale.ROOT),
                            ),
                            style = CuroTextStyles.heading(
                                fontSize = if (compactLayout) metrics.fontSectionLabel else MaterialTheme.typography.titleSmall.fontSize,
                                fontWeight = FontWeight.SemiBold,
                                letterSpacing = if (compactLayout) metrics.letterSpacingSectionLabel else 0.sp,
                            ),
                            color = if (darkLayout) CuroColors.textLabel else MaterialTheme.colorScheme.onBackground,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
            }
            else -> {
                // The warning uses the theme error color at 88% alpha for both the icon and the
                // title.
                val warningColor = MaterialTheme.colorScheme.error.copy(alpha = 0.88f)
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Icon(
                        imageVector = Icons.Filled.Warning,
                        contentDescription = stringResource(R.string.warning_icon_description),
                        modifier = Modifier.size(24.dp),
                        tint = warningColor,
                    )
                    // weight(1f) lets the text column take the rest of the row's width next to the
                    // fixed 24dp icon, so long messages wrap instead of pushing the icon away.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            text = stringResource(R.string.offline_login_empty_pilots_title),
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.SemiBold,
                            color = warningColor,
                            modifier = Modifier.fillMaxWidth(),
                        )
                        Text(
                            text = stringResource(R.string.offline_login_empty_pilots_body),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.secondary,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
            }
        }

        // This uses the same gate as the PIN step label. With requirePilotSelectionBeforePin, the
        // PIN field stays hidden until a row is chosen. With no rows, it is never shown.
        if (rows.isNotEmpty() && (!requirePilotSelectionBeforePin || selected != null)) {
            // When the field gains focus, the requester scrolls it into view, for example when the
            // soft keyboard would otherwise cover it. bringIntoView is a suspend call, which is
            // why it is launched in the scope.
            val pinFieldModifier = Modifier
                .fillMaxWidth()
                .bringIntoViewRequester(pinFieldBringIntoViewRequester)
                .onFocusChanged { focusState ->
                    if (focusState.isFocused) {
                        scope.launch {
                            pinFieldBringIntoViewRequester.bringIntoView()
                        }
                    }
                }
            if (darkLayout) {
                // Each edit passes through OfflinePinRules.normalize before it is stored, and any
                // shown error is cleared, so the error disappears as soon as the user types again.
                LoginDarkPinField(
                    value = pin,
                    onValueChange = {
                        pin = OfflinePinRules.normalize(it)
                        pinError = false
                    },
                    visible = pinVisible,
                    onToggleVisibility = { pinVisible = !pinVisible },
                    isError = pinError,
                    fieldShape = fieldShape,
                    modifier = pinFieldModifier.height(fieldHeight),
                )
            } else {
                // This is the Material version of the same PIN input, used outside the dark
                // layouts. It has the same normalization, visibility toggle and error flag as
                // LoginDarkPinField.
                OutlinedTextField(
                    value = pin,
                    onValueChange = {
                        pin = OfflinePinRules.normalize(it)
                        pinError = false
                    },
                    placeholder = { Text(stringResource(R.string.offline_pin_login_label)) },
                    modifier = pinFieldModifier.heightIn(min = fieldHeight),
                    textStyle = MaterialTheme.typography.bodySmall.copy(
                        fontSize = if (darkLayout) metrics.fontField else MaterialTheme.typography.bodyMedium.fontSize,
                    ),
                    visualTransformation = if (pinVisible) {
                        // When visible the digits show as typed. When hidden they are masked, and
                        // the keyboard type switches to NumberPassword just below.
                        VisualTransformation.None
                    } else {
                        PasswordVisualTransformation()
                    },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = if (pinVisible) KeyboardType.Number else KeyboardType.NumberPassword,
                    ),
                    singleLine = true,
                    isError = pinError,
                    leadingIcon = {
                        Icon(
                            Icons.Filled.Lock,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    },
                    trailingIcon = {
                        IconButton(onClick = { pinVisible = !pinVisible }) {
                            // The icon and its description describe the action the tap performs:
                            // when the PIN is visible, it offers to hide it.
                            Icon(
                                imageVector = if (pinVisible) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
                                contentDescription = stringResource(
                                    if (pinVisible) {
                                        R.string.offline_pin_login_hide_pin
                                    } else {
                                        R.string.offline_pin_login_show_pin
                                    },
                                ),
                                modifier = Modifier.size(18.dp),
                                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    },
                    shape = fieldShape,
                    colors = textFieldColors,
                )
            }
            // The message shows under the PIN field only after a failed verification. Editing the
            // PIN or picking another row clears it.
            if (pinError) {
                Text(
                    text = stringResource(pinErrorRes),
                    style = CuroTextStyles.body(
                        fontSize = if (darkLayout) metrics.fontField else MaterialTheme.typography.bodySmall.fontSize,
                    ),
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }

        // Continue is enabled only when the PIN has exactly OfflinePinRules.LENGTH characters and
        // a row is selected. A full PIN with no selection, for example after the rows became
        // empty, leaves it disabled.
        val pinComplete = pin.length == OfflinePinRules.LENGTH && selected != null
        // A blank label, such as the empty default or one made only of spaces, falls back to the
        // localized Continue string.
        val resolvedContinueLabel = continueLabel.ifBlank {
            stringResource(R.string.offline_pin_login_continue)
        }
        Button(
            onClick = {
                if (verifying) return@Button
                verifying = true
                scope.launch {
                    // The null-selection return sits inside the try block, so the finally still
                    // runs and resets verifying.
                    try {
                        val row = selected ?: return@launch
                        // Only one id is sent, chosen by the row's kind. A PILOT row with id "p1"
                        // calls verify("p1", null, pin), and an ACCOUNT row with the same id calls
                        // verify(null, "p1", pin).
                        val result = verifyOfflineLogin(
                            row.id.takeIf { row.kind == OfflineLoginRowKind.PILOT },
                            row.id.takeIf { row.kind == OfflineLoginRowKind.ACCOUNT },
                            pin,
                        )
                        // Any result other than Success shows the same generic error message. The
                        // PIN is left in the field so the user can edit it.
                        if (result is OfflinePinLoginResult.Success) {
                            onVerified()
                        } else {
                            pinErrorRes = R.string.offline_pin_login_error
                            pinError = true
                        }
                    } finally {
                        // Resetting here also covers a verifier that throws or a coroutine that is
                        // cancelled, so the button cannot stay locked.
                        verifying = false
                    }
                }
            },
            enabled = pinComplete,
            modifier = Modifier
                .fillMaxWidth()
                .height(if (darkLayout) metrics.buttonHeight else 48.dp),
            shape = RoundedCornerShape(if (darkLayout) metrics.buttonCornerRadius else 10.dp),
            colors = when {
                // Compact is checked before dark because OfflineLogin is also a dark layout.
                // Swapping the order would give the compact button the dark colors instead.
                compactLayout -> ButtonDefaults.buttonColors(
                    containerColor = CuroColors.coreOrange,
                    contentColor = CuroColors.textPrimary,
                    disabledContainerColor = CuroColors.continueDisabledBackground,
                    disabledContentColor = CuroColors.continueDisabledContent,
                )
                // In the LoginDark look, the enabled colors also depend on pinComplete.
                darkLayout -> ButtonDefaults.buttonColors(
                    containerColor = if (pinComplete) CuroColors.continueEnabledContent else CuroColors.continueDisabledBackground,
                    contentColor = if (pinComplete) Color.White else CuroColors.continueDisabledContent,
                    disabledContainerColor = CuroColors.continueDisabledBackground,
                    disabledContentColor = CuroColors.continueDisabledContent,
                )
                else -> ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary,
                )
            },
        ) {
            Text(
                text = resolvedContinueLabel,
                style = CuroTextStyles.body(
                    fontSize = if (darkLayout) metrics.fontButton else MaterialTheme.typography.bodyMedium.fontSize,
                    fontWeight = FontWeight.SemiBold,
                ),
            )
            // Only the compact layout adds a forward arrow after the label, separated by 4dp.
            if (compactLayout) {
                Spacer(Modifier.size(4.dp))
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                    contentDescription = null,
                    modifier = Modifier.size(metrics.iconSmall),
                )
            }
        }

        // The cancel control appears only in the compact layout and only when a callback is
        // supplied. It just forwards the click to that callback.
        if (compactLayout && onCancel != null) {
            OutlinedButton(
                onClick = onCancel,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(metrics.buttonHeight),
                shape = RoundedCornerShape(metrics.buttonCornerRadius),
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = Color.Transparent,
                    contentColor = CuroColors.textPrimary,
                ),
                border = BorderStroke(
                    width = 1.dp,
                    color = CuroColors.textPrimary.copy(alpha = 0.35f),
                ),
            ) {
                Text(
                    text = stringResource(R.string.cancel),
                    style = CuroTextStyles.body(
                        fontSize = metrics.fontButton,
                        fontWeight = FontWeight.SemiBold,
                    ),
                )
            }
        }
    }

    // The dialog exists only while a row is pending and a removal callback is supplied. Dismissing
    // it or pressing cancel clears the pending row without removing anything.
    rowPendingRemoval?.let { row ->
        if (onRemoveProfile != null) {
            // Confirming works out the pilot and account ids with the same kind-based split as
            // verification. It then clears the pending row at once, which closes the dialog before
            // the suspend removal has finished.
            AlertDialog(
                onDismissRequest = { rowPendingRemoval = null },
                title = {
                    Text(stringResource(R.string.offline_login_remove_profile_action))
                },
                text = {
                    Text(
                        text = stringResource(
                            R.string.offline_login_remove_profile_dialog_body,
                            row.displayName,
                        ),
                    )
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            val pilotId = row.id.takeIf { row.kind == OfflineLoginRowKind.PILOT }
                            val accountId = row.id.takeIf { row.kind == OfflineLoginRowKind.ACCOUNT }
                            rowPendingRemoval = null
                            scope.launch {
                                // After the removal returns, the selection is cleared only if the
                                // removed row is still the selected one. If the rows
                                // LaunchedEffect has already moved the selection elsewhere, it is
                                // left alone.
                                onRemoveProfile(pilotId, accountId)
                                if (selectedKey == row.stableKey()) {
                                    selectedKey = null
                                }
                            }
                        },
                    ) {
                        Text(stringResource(R.string.offline_login_remove_profile_action))
                    }
                },
                dismissButton = {
                    TextButton(onClick = { rowPendingRemoval = null }) {
                        Text(stringResource(R.string.cancel))
                    }
                },
                containerColor = DashboardChromeColors.popupBackgroundColor,
            )
        }
    }
}

/**
 * Dark, stateless PIN input drawn with a Surface and a BasicTextField. The caller owns the value,
 * the visibility and the error state, and gets back edits and toggle taps through the callbacks.
 * The border turns to the theme error color while isError is true.
 */
@Composable
fun LoginDarkPinField(
    value: String,
    onValueChange: (String) -> Unit,
    visible: Boolean,
    onToggleVisibility: () -> Unit,
    isError: Boolean,
    fieldShape: Shape,
    modifier: Modifier = Modifier,
) {
    val metrics = LoginLayoutMetrics
    // Setting line height to the font size, turning off font padding and trimming both ends keeps
    // the digits centered vertically in the short field, with no extra space above or below.
    val textStyle = CuroTextStyles.body(fontSize = metrics.fontField).copy(
        color = CuroColors.textPrimary,
        lineHeight = metrics.fontField,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
        lineHeightStyle = LineHeightStyle(
            alignment = LineHeightStyle.Alignment.Center,
            trim = LineHeightStyle.Trim.Both,
        ),
    )
    val placeholderStyle = textStyle.copy(color = CuroColors.textLabel)

    Surface(
        modifier = modifier,
        shape = fieldShape,
        color = CuroColors.fieldBackground,
        border = BorderStroke(
            width = 1.dp,
            color = if (isError) MaterialTheme.colorScheme.error else CuroColors.fieldBorder,
        ),
    ) {
        // The 4dp top and bottom padding is why the text area below asks for fieldHeight minus
        // 8dp. For example, a 50dp field leaves 42dp inside, so the inner area still fills it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Icon(
                imageVector = Icons.Filled.Lock,
                contentDescription = null,
                modifier = Modifier.size(metrics.iconField),
                tint = CuroColors.textMuted,
            )
            // readOnly is false and singleLine is true, so this is an ordinary editable one-line
            // field. The keyboard type and masking follow the visible flag, in the same way as in
            // the Material version.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                readOnly = false,
                singleLine = true,
                textStyle = textStyle,
                cursorBrush = SolidColor(CuroColors.coreOrange),
                keyboardOptions = KeyboardOptions(
                    keyboardType = if (visible) KeyboardType.Number else KeyboardType.NumberPassword,
                ),
                visualTransformation = if (visible) {
                    VisualTransformation.None
                } else {
                    PasswordVisualTransformation()
                },
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = metrics.fieldHeight - 8.dp),
                decorationBox = { innerTextField ->
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = metrics.fieldHeight - 8.dp),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        // The placeholder is drawn under the inner text field only while the value
                        // is empty, because BasicTextField has no placeholder slot of its own.
                        if (value.isEmpty()) {
                            Text(
                                text = stringResource(R.string.offline_pin_login_label),
                                style = placeholderStyle,
                            )
                        }
                        innerTextField()
                    }
                },
            )
            // The toggle button is sized to 24dp, smaller than the default touch size, so it fits
            // inside the field's height next to the text.
            IconButton(
                onClick = onToggleVisibility,
                modifier = Modifier.size(24.dp),
            ) {
                Icon(
                    imageVector = if (visible) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
                    contentDescription = stringResource(
                        if (visible) {
                            R.string.offline_pin_login_hide_pin
                        } else {
                            R.string.offline_pin_login_show_pin
                        },
                    ),
                    modifier = Modifier.size(metrics.iconSmall),
                    tint = CuroColors.textMuted,
                )
            }
        }
    }
}

/**
 * Dark profile anchor for the dropdown. It shows the avatar or a person icon, then the selection
 * text, then a chevron that follows the menu's expanded state. It handles no clicks itself; the
 * caller's menuAnchor modifier makes it open the menu.
 */
@Composable
private fun LoginDarkProfileSelectorField(
    selected: OfflineLoginRowUi?,
    dropdownLabel: String?,
    expanded: Boolean,
    shape: Shape,
    compact: Boolean = false,
    modifier: Modifier = Modifier,
) {
    val metrics = LoginLayoutMetrics
    // A caller-supplied label wins over the localized default prompt. The label is shown only
    // while nothing is selected.
    val label = dropdownLabel ?: stringResource(R.string.offline_pin_login_dropdown_label)
    Surface(
        modifier = modifier,
        shape = shape,
        color = CuroColors.fieldBackground,
        border = BorderStroke(1.dp, CuroColors.fieldBorder),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = if (compact) metrics.formFieldSpacing else 5.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            OfflineLoginProfileLeading(
                row = selected,
                darkStyle = true,
                avatarSize = metrics.avatarSize,
                iconSize = metrics.iconField,
            )
            // A compact selection shows two lines: the orange name, and a muted subtitle from
            // offlineLoginProfileSubtitle. Every other case shows a single line.
            if (selected != null && compact) {
                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Text(
                        text = selected.displayName,
                        style = CuroTextStyles.heading(
                            fontSize = metrics.fontField,
                            fontWeight = FontWeight.SemiBold,
                        ),
                        color = CuroColors.coreOrange,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(
                        text = offlineLoginProfileSubtitle(selected),
                        style = CuroTextStyles.heading(
                            fontSize = metrics.fontSectionLabel,
                            fontWeight = FontWeight.Medium,
                            letterSpacing = metrics.letterSpacingSectionLabel,
                        ),
                        color = CuroColors.textMuted,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            } else {
                // Shows the selected name in primary text, or the prompt in label color when
                // nothing is selected. Either one is cut to a single line with an ellipsis.
                Text(
                    text = selected?.displayName ?: label,
                    modifier = Modifier.weight(1f),
                    style = CuroTextStyles.body(
                        fontSize = metrics.fontField,
                        fontWeight = if (selected != null) FontWeight.SemiBold else FontWeight.Normal,
                    ),
                    color = if (selected != null) CuroColors.textPrimary else CuroColors.textLabel,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            LoginDropdownChevron(
                expanded = expanded,
                modifier = Modifier.size(metrics.iconSmall),
            )
        }
    }
}

@Composable
private fun LoginDropdownChevron(
    expanded: Boolean,
    modifier: Modifier = Modifier,
) {
    // The arrow points up while the menu is open and down while it is closed. It is decorative, so
    // it has no content description.
    Icon(
        imageVector = if (expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
        contentDescription = null,
        modifier = modifier,
        tint = CuroColors.textPrimary,
    )
}

/**
 * Returns the row's email upper-cased when it is present and not blank. Otherwise it returns a
 * role label based on the row's kind. A blank email such as "  " counts as missing and falls
 * through to the role label.
 */
@Composable
private fun offlineLoginProfileSubtitle(row: OfflineLoginRowUi): String {
    return row.email?.takeIf { it.isNotBlank() }?.uppercase(Locale.ROOT)
        ?: when (row.kind) {
            OfflineLoginRowKind.ACCOUNT -> stringResource(R.string.offline_login_account_role)
            OfflineLoginRowKind.PILOT -> stringResource(R.string.offline_login_pilot_role_default)
        }
}

/**
 * Leading slot shared by the selector fields and the menu items. A row shows its avatar at
 * avatarSize; with no row, a person icon at iconSize stands in for it, tinted to match the style.
 */
@Composable
private fun OfflineLoginProfileLeading(
    row: OfflineLoginRowUi?,
    darkStyle: Boolean,
    avatarSize: Dp,
    iconSize: Dp,
) {
    if (row != null) {
        ProfileAvatar(
            imageUrl = row.avatarUrl,
            displayName = row.displayName,
            modifier = Modifier.size(avatarSize),
        )
    } else {
        Icon(
            Icons.Filled.Person,
            contentDescription = null,
            modifier = Modifier.size(iconSize),
            tint = if (darkStyle) CuroColors.textMuted else MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Menu item text on up to three lines: the bold name, the email when it is not blank, and a
 * last-used line built from the row's lastLoginEpochMs by pilotLastUsedLabel. The dark style swaps
 * in orange and muted colors in place of the theme's surface colors.
 */
@Composable
private fun OfflineLoginDropdownItemText(
    row: OfflineLoginRowUi,
    darkStyle: Boolean,
    modifier: Modifier = Modifier,
) {
    val primaryColor = if (darkStyle) CuroColors.coreOrange else MaterialTheme.colorScheme.onSurface
    val mutedColor = if (darkStyle) CuroColors.textMuted else MaterialTheme.colorScheme.onSurfaceVariant
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = row.displayName,
            style = MaterialTheme.typography.bodyLarge,
            fontWeight = FontWeight.SemiBold,
            color = primaryColor,
        )
        row.email?.takeIf { it.isNotBlank() }?.let { email ->
            Text(
                text = email,
                style = MaterialTheme.typography.bodySmall,
                color = mutedColor,
            )
        }
        Text(
            text = pilotLastUsedLabel(row.lastLoginEpochMs),
            style = MaterialTheme.typography.bodySmall,
            color = mutedColor,
        )
    }
}
