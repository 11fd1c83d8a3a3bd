/*
 * Removes an offline profile through the supplied callback, then drops the selection if it pointed
 * at that row.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.runtime.MutableState

internal suspend fun removeOfflineProfile(
  onRemoveProfile: suspend (String, String) -> Unit,
  pilotId: String,
  accountId: String,
  pending: OfflineLoginRowUi,
  selectedKey: MutableState<String?>,
) {
  onRemoveProfile(pilotId, accountId)
  // This runs only after the callback returns, so if removal throws, the selection stays as it
  // was.
  if (selectedKey.value == pending.stableKey()) {
    selectedKey.value = null
  }
}
