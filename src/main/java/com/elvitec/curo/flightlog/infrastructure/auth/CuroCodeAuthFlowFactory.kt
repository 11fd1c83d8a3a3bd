package com.elvitec.curo.flightlog.infrastructure.auth

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import org.publicvalue.multiplatform.oidc.OpenIdConnectClient
import org.publicvalue.multiplatform.oidc.appsupport.ActivityResultLauncherSuspend

/**
 * Builds the [CuroPlatformCodeAuthFlow] that signs in through [CuroHandleRedirectActivity].
 * Create it while [activity] is being created: the result launcher is registered then.
 */
class CuroCodeAuthFlowFactory(
    private val activity: ComponentActivity,
    private val useWebView: Boolean = true,
    private val webViewEphemeralSession: Boolean = false,
) {
    private val launcher = ActivityResultLauncherSuspend(activity, ActivityResultContracts.StartActivityForResult())

    fun createAuthFlow(client: OpenIdConnectClient): CuroPlatformCodeAuthFlow =
        CuroPlatformCodeAuthFlow(activity, launcher, useWebView, webViewEphemeralSession, client)
}
