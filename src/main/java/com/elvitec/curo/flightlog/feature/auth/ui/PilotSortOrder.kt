/*
 * Names two ways of ordering pilot rows: latest or alphabetical.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

internal enum class PilotSortOrder {
  LATEST,
  ALPHABETICAL,
}
