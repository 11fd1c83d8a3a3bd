package com.elvitec.curo.flightlog.feature.auth.ui

/**
 * Row model for the merged offline login list (pilot profiles and accounts).
 */
data class OfflineLoginRowUi(
    val id: String,
    val displayName: String,
    val email: String?,
    val avatarUrl: String?,
    /** Last login time (epoch ms); values <= 0 mean never. */
    val lastLoginEpochMs: Long,
    val kind: OfflineLoginRowKind,
) {
    /**
     * Kind prefix keeps keys distinct even when a pilot and an account share an id.
     */
    fun stableKey(): String = "${kind.name}|$id"

    /**
     * "Ann Lee" gives "Ann"; a blank name returns displayName unchanged.
     */
    fun firstName(): String = displayName.trim().substringBefore(' ').ifBlank { displayName }
}
