/*
 * Selects the visual style used by the offline PIN login form.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

enum class OfflinePinLoginFormAppearance { Default, LoginDark, OfflineLogin }
