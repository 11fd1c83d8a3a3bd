/*
 * Runs an OpenID Connect authorization-code login on Android by building the request, launching a
 * redirect-handling activity for the browser or web view step, and exchanging the returned code
 * for tokens. startLogin must run first, because it stores the request in a field that
 * canContinueLogin and continueLogin read. continueLogin hands that request to
 * getAuthorizationCode, which turns the activity's callback URI into a Result, then checks state
 * before the token exchange.
 */
package com.elvitec.curo.flightlog.infrastructure.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.URLBuilder
import org.publicvalue.multiplatform.oidc.OpenIdConnectClient
import org.publicvalue.multiplatform.oidc.OpenIdConnectException
import org.publicvalue.multiplatform.oidc.appsupport.ActivityResultLauncherSuspend
import org.publicvalue.multiplatform.oidc.flows.AuthCodeResult
import org.publicvalue.multiplatform.oidc.flows.CodeAuthFlow
import org.publicvalue.multiplatform.oidc.types.AuthCodeRequest
import org.publicvalue.multiplatform.oidc.types.remote.AccessTokenResponse
import org.publicvalue.multiplatform.oidc.types.validateState

/**
 * Launches [CuroHandleRedirectActivity]; resolves from the activity callback.
 */
class CuroPlatformCodeAuthFlow(
    private val context: Context,
    private val contract: ActivityResultLauncherSuspend<Intent, ActivityResult>,
    private val useWebView: Boolean,
    private val webViewEphemeralSession: Boolean,
    private val client: OpenIdConnectClient
) : CodeAuthFlow {
    /**
     * Pending request shared by the login steps; null until startLogin runs, and each startLogin
     * call replaces it.
     */
    private var request: AuthCodeRequest? = null

    override suspend fun startLogin(configureAuthUrl: (URLBuilder.() -> Unit)?): AuthCodeRequest =
        client.createAuthorizationCodeRequest(configureAuthUrl).also { request = it }

    override suspend fun canContinueLogin(): Boolean = request != null

    /** Waits for the redirect's code, checks its state against the request and exchanges it. */
    override suspend fun continueLogin(configureTokenExchange: (HttpRequestBuilder.() -> Unit)?): AccessTokenResponse {
        // Copied into a local val because a mutable property cannot be smart-cast to non-null.
        val request = request ?: throw OpenIdConnectException.AuthenticationFailure("Login was not started")
        val result = getAuthorizationCode(request).getOrThrow()
        val code = result.code
        // A missing code and a state that does not match the request fail with the same error, so
        // the exchange only runs for a matching callback.
        if (code == null || !request.validateState(result.state ?: "")) {
            throw OpenIdConnectException.AuthenticationFailure("Invalid state")
        }
        return client.exchangeToken(request, code, configureTokenExchange)
    }

    /**
     * A RESULT_OK callback URI with an error parameter becomes a failure carrying that error;
     * without one it becomes a success whose code and state may each be null; any other result
     * code or a missing URI becomes a failure naming both.
     */
    suspend fun getAuthorizationCode(request: AuthCodeRequest): Result<AuthCodeResult> {
        val intent =
            Intent(context, CuroHandleRedirectActivity::class.java).apply {
                putExtra("url", request.url.toString())
                if (useWebView) {
                    putExtra("usewebview", true)
                    // Passes the redirect_uri read from the authorization URL's own query, or null
                    // if it has none.
                    putExtra("redirecturl", request.url.parameters["redirect_uri"])
                    putExtra("webview_epheremal_session", webViewEphemeralSession)
                }
            }
        // Suspends until the launched activity returns its result.
        val result = contract.launchSuspend(intent)
        val responseUri = result.data?.data
        if (result.resultCode == Activity.RESULT_OK && responseUri != null) {
            return if (responseUri.queryParameterNames?.contains("error") == true) {
                Result.failure(
                    OpenIdConnectException.AuthenticationFailure(
                        responseUri.getQueryParameter("error") ?: ""
                    )
                )
            } else {
                val state = responseUri.getQueryParameter("state")
                val code = responseUri.getQueryParameter("code")
                Result.success(
                    AuthCodeResult(
                        code = code,
                        state = state,
                    )
                )
            }
        } else {
            return Result.failure(
                OpenIdConnectException.AuthenticationFailure(
                    "OAuth WebView result not ok (code=${result.resultCode}) or missing callback URI (uri=$responseUri)."
                )
            )
        }
    }
}
