package com.elvitec.curo.flightlog.infrastructure.config

/**
 * OAuth client registration of the app at the sign-in portal. The client secret is served by
 * remote config (`oauth_client_secret`, [FirebaseRemoteConfigProvider.oauthClientSecret]); the
 * blank [CLIENT_SECRET] here is only the fallback, so token refresh is skipped until remote config
 * supplies one.
 */
object OAuthConfig {
    const val CLIENT_ID = "curo-flight-log-android"
    const val CLIENT_SECRET = ""
}
