/*
 * Verifies the entered PIN, then deletes it, reporting state through caller-supplied setters. A
 * wrong PIN clears the input and flags an error. The working flag is reset on a wrong PIN, on a
 * delete failure and on success.
 */
package com.elvitec.curo.flightlog.feature.shell.ui

import kotlin.coroutines.cancellation.CancellationException

internal suspend fun confirmDeletePin(
  onVerifyPin: suspend (String) -> Boolean,
  deletePin: String,
  onDeletePin: suspend () -> Unit,
  onDismiss: () -> Unit,
  setDeletePin: (String) -> Unit,
  setDeletePinError: (Boolean) -> Unit,
  setIsWorking: (Boolean) -> Unit,
  setAskDeletePin: (Boolean) -> Unit,
) {
  // Any non-cancellation exception from onVerifyPin counts as a wrong PIN.
  val ok = runCatching { onVerifyPin(deletePin) }
    .onFailure { if (it is CancellationException) throw it }
    .getOrDefault(false)
  if (!ok) {
    setDeletePin("")
    setDeletePinError(true)
    setIsWorking(false)
    return
  }
  try {
    onDeletePin()
  } catch (e: Throwable) {
    setIsWorking(false)
    throw e
  }
  try {
    setAskDeletePin(false)
    setDeletePin("")
    onDismiss()
  } finally {
    setIsWorking(false)
  }
}
