/*
 * Removes a saved profile through the given suspend callback, then clears the selection only if it
 * still points at the removed row, so any other selection stays intact.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.runtime.MutableState

internal suspend fun removeSavedProfile(
  onRemoveProfile: suspend (String?, String?) -> Unit,
  pilotId: String?,
  accountId: String?,
  pending: OfflineLoginRowUi,
  selectedKey: MutableState<String?>,
): Unit {
  onRemoveProfile.invoke(pilotId, accountId)
  if (selectedKey.value == pending.stableKey()) {
    selectedKey.value = null
  }
}
