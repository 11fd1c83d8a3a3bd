/*
 * Renders one saved-pilot row by taking the profile at index and marking it selected when its
 * stable key equals the shared selected key. Selecting writes into the panel's shared PIN and
 * selection states. Removal only records the row in rowPendingRemovalState and does not call
 * onRemoveProfile here.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// 已儲存飛手清單中的單一列
@Composable
internal fun LazyItemScope.SavedPilotListPanelItemContent(
    items: List<OfflineLoginRowUi>,
    index: Int,
    selectedKeyState: MutableState<String?>,
    showPinEntryState: MutableState<Boolean>,
    onRemoveProfile: ((String?, String, String) -> Unit)?,
    pinState: MutableState<String>,
    showErrorState: MutableState<Boolean>,
    isVerifyingPinState: MutableState<Boolean>,
    rowPendingRemovalState: MutableState<OfflineLoginRowUi?>,
) {
    // index must lie within items; an out-of-range index throws.
    val profile = items[index]
    val selected = profile.stableKey() == selectedKeyState.value
    val onSelectAction: () -> Unit =
        remember(selectedKeyState, profile, showPinEntryState) {
            {
                // Selecting any row clears PIN text, error and verifying flags so state from the
                // previous row never carries over; every row is an offline-login profile, so PIN
                // entry opens.
                selectedKeyState.value = profile.stableKey()
                showPinEntryState.value = true
                pinState.value = ""
                showErrorState.value = false
                isVerifyingPinState.value = false
            }
        }
    // The remove action exists only when onRemoveProfile is non-null, so a null callback leaves
    // the row without one.
    val onRemoveAction: (() -> Unit)? = onRemoveProfile?.let {
        remember(profile) { { rowPendingRemovalState.value = profile } }
    }
    SavedPilotListItem(
        profile,
        selected,
        onSelectAction,
        onRemoveAction,
    )
}
