/*
 * Holds a login form's layout metrics, enabled flag, PIN text, callbacks and text styles. A later
 * two-argument call then renders the PIN form content, supplying only a composer and change flags.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.text.TextStyle

internal class OfflinePinLoginFormLambda31(
    private val metrics: LoginLayoutMetrics,
    private val enabled: Boolean,
    private val pin: String,
    private val onPinChange: Function1<Any, Unit>,
    private val titleStyle: TextStyle,
    private val onSubmit: Function0<Unit>,
    private val buttonStyle: TextStyle,
) : Function2<Any?, Any?, Any> {
  /**
   * The first argument must be a Composer and the second an Int, otherwise the casts throw
   * ClassCastException.
   */
  public override fun invoke(p1: Any?, p2: Any?): Any = offlinePinLoginFormContent31(
      metrics = metrics,
      enabled = enabled,
      pin = pin,
      onPinChange = onPinChange,
      titleStyle = titleStyle,
      onSubmit = onSubmit,
      buttonStyle = buttonStyle,
      `$composer` = p1 as Composer,
      `$changed` = p2 as Int,
  )
}
