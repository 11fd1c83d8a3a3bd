/*
 * Picks the email to show after an OIDC sign-in. The id_token claim comes first: whatever
 * OidcIdTokenEmailParser returns, once it has been normalized and found non-blank, wins even if
 * the WebView also captured a value. Otherwise the WebView capture is normalized, trimmed and kept
 * only if it has the email shape. If neither source gives an email, the result is null.
 */
package com.elvitec.curo.flightlog.infrastructure.auth

import com.elvitec.curo.flightlog.domain.auth.OidcEmailSanitizer
import org.publicvalue.multiplatform.oidc.types.remote.AccessTokenResponse

object OidcDisplayEmailResolver {

    fun looksLikeEmail(s: String): Boolean =
        emailish.matches(s.trim())

    /**
     * Chỉ email thật (JWT `email` / `preferred_username` hoặc WebView capture đã qua sanitize).
     * Không dùng `sub` hay nhãn thay thế.
     */
    fun resolve(tokens: AccessTokenResponse, webCapturedEmail: String?): String? {
        OAuthEmailDebugLog.d(
            "resolve: id_token present=${!tokens.id_token.isNullOrBlank()} " +
                "webCapturedLen=${webCapturedEmail?.trim()?.length ?: 0}",
        )
        val fromJwt = OidcIdTokenEmailParser.parseEmailClaim(tokens.id_token)
            ?.let(OidcEmailSanitizer::normalize)
        if (!fromJwt.isNullOrBlank()) {
            OAuthEmailDebugLog.i("resolve: using id_token email ${OAuthEmailDebugLog.mask(fromJwt.trim())}")
            return fromJwt.trim()
        }
        val fromWeb = OidcEmailSanitizer.normalize(webCapturedEmail)?.trim().orEmpty()
        // A null or blank capture becomes "" through orEmpty, and "" fails the pattern, so the
        // result is null.
        val chosen = fromWeb.takeIf(::looksLikeEmail)
        when {
            chosen != null -> OAuthEmailDebugLog.i(
                "resolve: using WebView-captured email ${OAuthEmailDebugLog.mask(chosen)}",
            )
            else -> OAuthEmailDebugLog.d(
                "resolve: no email (JWT empty/invalid, WebView empty or not email-shaped)",
            )
        }
        return chosen
    }

    private val emailish = Regex(
        pattern = "^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$",
        option = RegexOption.IGNORE_CASE,
    )
}
