/*
 * Builds OpenID Connect clients for the authorization-code login against fixed portal endpoints,
 * using S256 PKCE. Every client returned shares one lazily created Ktor HttpClient on OkHttp. The
 * engine's OkHttp setup calls installLetsEncryptTrustIfNeeded before any request. createClient can
 * add prompt=login to the authorization URL.
 */
package com.elvitec.curo.flightlog.infrastructure.auth

import android.net.Uri
import com.elvitec.curo.flightlog.core.network.installLetsEncryptTrustIfNeeded
import com.elvitec.curo.flightlog.infrastructure.config.OAuthConfig
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.http.ContentType
import io.ktor.http.ContentTypeMatcher
import io.ktor.serialization.kotlinx.KotlinxSerializationConverter
import kotlinx.serialization.json.Json
import org.publicvalue.multiplatform.oidc.DefaultOpenIdConnectClient
import org.publicvalue.multiplatform.oidc.OpenIdConnectClient
import org.publicvalue.multiplatform.oidc.OpenIdConnectClientConfig
import org.publicvalue.multiplatform.oidc.types.CodeChallengeMethod

object OAuthLoginClientFactory {

    /**
     * Created on the first createClient call and reused by every client afterwards, so they all
     * share its engine and settings.
     */
    private val httpClient: HttpClient by lazy {
        HttpClient(OkHttp) {
            engine {
                config {
                    installLetsEncryptTrustIfNeeded()
                }
            }
            install(ContentNegotiation) {
                // JSON converter that accepts any response content type
                register(
                    ContentType.Application.Json,
                    KotlinxSerializationConverter(
                        Json {
                            // Null properties are left out when encoding, and a nullable property
                            // missing from a response decodes as null.
                            explicitNulls = false
                            // Extra fields in token responses are skipped instead of failing the
                            // decode.
                            ignoreUnknownKeys = true
                        }
                    ),
                    object : ContentTypeMatcher {
                        override fun contains(contentType: ContentType): Boolean = true
                    },
                ) {}
            }
        }
    }

    /**
     * @param forceLoginPrompt When true, sets OIDC [prompt=login] so the sign-in UI is shown instead
     * of reusing an existing SSO session. Otherwise false.
     */
    fun createClient(forceLoginPrompt: Boolean = false): OpenIdConnectClient {
        val tokenUri = "${"https://www.login-portal.example/".trimEnd('/')}/oauth/token"
        val baseAuthUrl = "https://www.login-portal.example/oauth/authorize"
        val authorizationUri = if (forceLoginPrompt) {
            Uri.parse(baseAuthUrl)
                .buildUpon()
                .appendQueryParameter("prompt", "login")
                .build()
                .toString()
        } else {
            baseAuthUrl
        }
        // Endpoints are set by hand below, with user-info and end-session left null.
        val config = OpenIdConnectClientConfig(null).apply {
            endpoints {
                tokenEndpoint = tokenUri
                authorizationEndpoint = authorizationUri
                userInfoEndpoint = null
                endSessionEndpoint = null
            }
            clientId = OAuthConfig.CLIENT_ID
            scope = "curo_connect user_read flight_read flight_write"
            // The PKCE challenge sent is the base64url SHA-256 hash of the code verifier.
            codeChallengeMethod = CodeChallengeMethod.S256
            redirectUri = "https://app.login-portal.example/auth/provider/callback"
        }

        // Each call builds a new client, but all of them use the shared httpClient.
        return DefaultOpenIdConnectClient(httpClient, config)
    }
}
