package com.elvitec.curo.flightlog.feature.shell.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * One-argument callback holding the dialog's state; each call hands every held value plus the
 * argument to enterDeletePinDigit.
 */
class DeletePinDigitHandler(
    private val scope: CoroutineScope,
    private val deletePinError: MutableState<Boolean>,
    private val askDeletePin: MutableState<Boolean>,
    private val isWorking: MutableState<Boolean>,
    private val onVerifyPin: suspend (String) -> Boolean,
    private val onDeletePin: suspend () -> Unit,
    private val onDismiss: () -> Unit,
    private val deletePin: MutableState<String>,
) : Function1<String, Unit> {
  override operator fun invoke(it: String) {
    enterDeletePinDigit(scope, deletePinError, askDeletePin,
        isWorking, onVerifyPin, onDeletePin, onDismiss, deletePin, it)
  }
}
