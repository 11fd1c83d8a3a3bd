package com.elvitec.curo.flightlog.feature.auth.ui

/**
 * Identifies which PIN input is meant: the current one or the new one.
 */
private enum class ResetPinField { Current, New }
