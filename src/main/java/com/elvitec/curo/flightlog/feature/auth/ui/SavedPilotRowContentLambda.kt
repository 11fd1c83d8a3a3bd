/*
 * Wraps one saved row's composable content as a (Composer, Int) function, capturing the row,
 * metrics, click callback, selection flag and color, and forwarding them with the composer and
 * change flags to savedPilotRowContent.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.runtime.Composer

/** Composable content lambda used by [SavedPilotListPanel]. */
internal class SavedPilotRowContentLambda(
  private val ui: OfflineLoginRowUi,
  private val metrics: LoginLayoutMetrics,
  private val function: () -> Unit,
  private val selected: Boolean,
  private val color: Long,
) : (Composer, Int) -> Unit {
  override fun invoke(`$composer`: Composer, `$changed`: Int): Unit = savedPilotRowContent(ui, metrics, function, selected, color, `$composer`, `$changed`)
}
