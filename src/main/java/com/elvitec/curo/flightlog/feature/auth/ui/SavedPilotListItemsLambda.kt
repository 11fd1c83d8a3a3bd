/*
 * Turns the saved pilot list content into a function that receives a LazyListScope. It captures
 * the rows, layout metrics, row content and all shared selection and PIN state once, then forwards
 * them with the scope to savedPilotListItems.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function1

/** Lazy list content for [SavedPilotListPanel]. */
internal class SavedPilotListItemsLambda(
  private val items: List<OfflineLoginRowUi>,
  private val metrics: LoginLayoutMetrics,
  private val selectedKey: MutableState<String?>,
  private val showPinEntry: MutableState<Boolean>,
  private val rowContent: (String, String?, () -> Unit) -> Unit,
  private val pin: MutableState<String>,
  private val showError: MutableState<Boolean>,
  private val isVerifyingPin: MutableState<Boolean>,
  private val rowPendingRemoval: MutableState<OfflineLoginRowUi?>,
) : Function1<LazyListScope, Unit> {
  /**
   * The scope goes last, after the captured values, matching the parameter order of
   * savedPilotListItems.
   */
  override fun invoke(scope: LazyListScope): Unit = savedPilotListItems(items, metrics, selectedKey, showPinEntry, rowContent, pin, showError, isVerifyingPin, rowPendingRemoval, scope)
}
