/*
 * Stores the offline PIN login form's inputs: pilot and account rows, suspend login and removal
 * callbacks, header text, loading and error flags, and appearance. Invoking it with a composer and
 * change flags passes all of them into offlinePinLoginFormContent7.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.elvitec.curo.flightlog.domain.auth.OfflinePinLoginResult

internal class OfflinePinLoginFormLambda7(
    private val pilots: List<OfflineLoginRowUi>,
    private val accounts: List<OfflineLoginRowUi>,
    private val onAddProfile: Function0<Unit>,
    private val onLogin: suspend (String?, String?, String) -> OfflinePinLoginResult,
    private val modifier: Modifier,
    private val title: String,
    private val showHeader: Boolean,
    private val isLoading: Boolean,
    private val appearance: OfflinePinLoginFormAppearance,
    private val subtitle: String,
    private val onBack: Function0<Unit>?,
    private val showError: Boolean,
    private val onRemoveProfile: suspend (String, String) -> Unit,
    private val changed: Int,
    private val changed1: Int,
    private val changed2: Int,
) : Function2<Any?, Any?, Any> {
  /**
   * The three stored change values are passed through as captured, next to the per-call $changed.
   * Both p1 and p2 are cast unchecked, so a wrong type throws ClassCastException.
   */
  public override fun invoke(p1: Any?, p2: Any?): Any = offlinePinLoginFormContent7(
      pilots = pilots,
      accounts = accounts,
      onAddProfile = onAddProfile,
      onLogin = onLogin,
      modifier = modifier,
      title = title,
      showHeader = showHeader,
      isLoading = isLoading,
      appearance = appearance,
      subtitle = subtitle,
      onBack = onBack,
      showError = showError,
      onRemoveProfile = onRemoveProfile,
      changed = changed,
      changed1 = changed1,
      changed2 = changed2,
      `$composer` = p1 as Composer,
      `$changed` = p2 as Int,
  )
}
