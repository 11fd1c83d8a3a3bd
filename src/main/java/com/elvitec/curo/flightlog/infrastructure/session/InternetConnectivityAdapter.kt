/*
 * Answers the domain's connectivity question through a Context extension that checks for validated
 * internet access. It uses the application context, so this singleton holds no shorter-lived
 * context.
 */
package com.elvitec.curo.flightlog.infrastructure.session

import android.content.Context

import com.elvitec.curo.flightlog.domain.session.InternetConnectivityPort
import com.elvitec.curo.flightlog.feature.shell.ui.connectivity.isValidatedInternetConnected

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Android adapter for [InternetConnectivityPort].
 */
@Singleton
class InternetConnectivityAdapter @Inject constructor(
    @ApplicationContext private val appContext: Context,
) : InternetConnectivityPort {
    override suspend fun isConnected(): Boolean = appContext.isValidatedInternetConnected()
}
