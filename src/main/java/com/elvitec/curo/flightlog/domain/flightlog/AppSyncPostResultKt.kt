@file:JvmName("AppSyncPostResultKt")

package com.elvitec.curo.flightlog.domain.flightlog

/** True when the HTTP code or message indicates an authorization failure (invalid, expired or revoked token). */
fun isAppSyncAuthFailure(
    httpCode: Int,
    message: String,
): Boolean =
    httpCode == 401 ||
        httpCode == 403 ||
        message.lowercase().let { m ->
            m.contains("invalid token") ||
                m.contains("token expired") ||
                m.contains("oauth session expired") ||
                m.contains("access token was revoked") ||
                m.contains("unauthorized")
        }
