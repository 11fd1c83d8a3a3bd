/*
 * Enumerates two PIN field kinds, Current and New, visible only within this module.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

internal enum class ResetPinField { Current, New }
