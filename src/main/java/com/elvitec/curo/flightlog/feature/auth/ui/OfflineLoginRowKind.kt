/*
 * Distinguishes offline login rows built from pilot profiles versus accounts.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

enum class OfflineLoginRowKind { PILOT, ACCOUNT }
