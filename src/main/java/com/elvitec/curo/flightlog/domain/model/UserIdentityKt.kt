@file:JvmName("UserIdentityKt")

package com.elvitec.curo.flightlog.domain.model

/** The stored e-mail if it looks like one, otherwise the account name if it does, otherwise null. */
val UserIdentity.displayEmailOrNull: String?
    get() {
        // Both values are trimmed before the '@' check, so a blank or whitespace-only e-mail falls
        // through to the account name.
        val stored = this.email?.trim().orEmpty()
        if (stored.isNotEmpty() && stored.contains('@')) return stored
        val fromAccount = this.accountName?.trim().orEmpty()
        if (fromAccount.isNotEmpty() && fromAccount.contains('@')) return fromAccount
        return null
    }
