/*
 * Immutable state for the main shell: pilots, the signed-in user, accounts and identity sync
 * status.
 */
package com.elvitec.curo.flightlog.feature.shell

import com.elvitec.curo.flightlog.domain.model.PilotProfile
import com.elvitec.curo.flightlog.domain.model.UserIdentity

/**
 * Defaults describe a fresh screen where pilots are loading and no user or sync is present.
 */
data class MainUiState(
    val pilots: List<PilotProfile> = emptyList(),
    val isLoadingPilots: Boolean = true,
    val user: UserIdentity? = null,
    val accounts: List<UserIdentity> = emptyList(),
    val isSyncingIdentity: Boolean = false,
    val identityError: String? = null,
)
