/*
 * A callback bound to one row that only marks it as pending removal in shared state and removes
 * nothing itself.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.runtime.MutableState

internal class RowPendingRemoval(
  private val row: OfflineLoginRowUi,
  private val rowPendingRemoval: MutableState<OfflineLoginRowUi?>,
) : Function0<Unit> {
  override fun invoke(): Unit {
    rowPendingRemoval.value = row
  }
}
