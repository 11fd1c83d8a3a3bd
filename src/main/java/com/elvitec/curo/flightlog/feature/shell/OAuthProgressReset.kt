/*
 * Clears the in-progress flag only after OIDC has started and its WebView is closed; an open
 * consent dialog keeps the flag set.
 */
package com.elvitec.curo.flightlog.feature.shell

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/** Resets oauthInProgress when the WebView closes without a consent flow. */
internal suspend fun oauthProgressReset(
    oauthWebViewOpen: State<Boolean>,
    oidcStarted: MutableState<Boolean>,
    showConsentDialog: MutableState<Boolean>,
    oauthInProgress: MutableState<Boolean>,
) {
    if (!oauthWebViewOpen.value && oidcStarted.value &&
        !showConsentDialog.value
    ) {
        oauthInProgress.value = false
    }
}
