/*
 * Models each top-level shell screen as a singleton route with a stable string key, and maps
 * routes to and from keys so that the current route can be kept in Compose saved state. Saving
 * stores only the key. Restoring goes through fromKey, which redirects obsolete keys and falls
 * back to Login.
 */
package com.elvitec.curo.flightlog.feature.shell

import androidx.compose.runtime.saveable.Saver

sealed class ShellRoute {
    abstract val key: String

    data object Login : ShellRoute() {
        override val key = "login"
    }

    /** Legacy snapshot key; treated as [Login] when restoring. */
    @Deprecated("OAuth route removed; maps to Login on restore")
    data object OAuth : ShellRoute() {
        override val key = "oauth"
    }

    data object OAuthAwaiting : ShellRoute() {
        override val key = "oauthAwaiting"
    }

    data object SessionRestore : ShellRoute() {
        override val key = "sessionRestore"
    }

    data object Setup : ShellRoute() {
        override val key = "setup"
    }

    data object OfflinePin : ShellRoute() {
        override val key = "offlinePin"
    }

    data object OfflineNoInternet : ShellRoute() {
        override val key = "offlineNoInternet"
    }

    data object OfflinePinLogin : ShellRoute() {
        override val key = "offlinePinLogin"
    }

    data object ProjectSelect : ShellRoute() {
        override val key = "projectSelect"
    }

    data object ProjectSelectOfflineRequired : ShellRoute() {
        override val key = "projectSelectOfflineRequired"
    }

    data object Main : ShellRoute() {
        override val key = "main"
    }

    companion object {
        private const val LEGACY_OAUTH_KEY = "oauth"

        /**
         * Unknown keys restore as Login, so a stale or corrupt saved value never throws.
         */
        fun fromKey(key: String): ShellRoute = when (key) {
            SessionRestore.key -> SessionRestore
            OfflineNoInternet.key -> OfflineNoInternet
            OfflinePinLogin.key -> OfflinePinLogin
            Login.key -> Login
            // A pending OAuth wait is not restored as itself: "oauthAwaiting" comes back as
            // SessionRestore.
            OAuthAwaiting.key -> SessionRestore
            // Matches the deprecated OAuth key without referencing OAuth, so a saved "oauth"
            // restores as Login.
            LEGACY_OAUTH_KEY -> Login
            Setup.key -> Setup
            OfflinePin.key -> OfflinePin
            ProjectSelect.key -> ProjectSelect
            ProjectSelectOfflineRequired.key -> ProjectSelectOfflineRequired
            Main.key -> Main
            else -> Login
        }

        /**
         * Round-trips every route except OAuth and OAuthAwaiting, which become different routes on
         * restore.
         */
        val Saver: Saver<ShellRoute, String> = Saver<ShellRoute, String>(
            save = { route -> route.key },
            restore = ::fromKey,
        )
    }
}
