/*
 * Wraps the text field's composable content as a (Composer, Int) function: the metrics, current
 * text, change callback, style and a Boolean state are captured when it is built and forwarded
 * with the composer and change flags to textFieldContent.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextStyle
import kotlin.jvm.functions.Function1

/** Composable text field content lambda used by [SavedPilotListPanel]. */
internal class TextFieldContentLambda(
  private val metrics: LoginLayoutMetrics,
  private val text: String,
  private val onChange: Function1<String, Unit>,
  private val style: TextStyle,
  private val state: MutableState<Boolean>,
) : (Composer, Int) -> Unit {
  override fun invoke(`$composer`: Composer, `$changed`: Int): Unit = textFieldContent(metrics, text, onChange, style, state, `$composer`, `$changed`)
}
