/*
 * Clears the shared camera commands when their disposable effect leaves composition.
 */
package com.elvitec.curo.flightlog.infrastructure.cesium

import androidx.compose.runtime.DisposableEffectResult

internal class ClearCameraCommandsOnDispose(
    private val cameraCommands: FlightMapCameraCommands
) : DisposableEffectResult {
  public override fun dispose() {
    this.cameraCommands.clear()
  }
}
