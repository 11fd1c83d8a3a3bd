/*
 * Turns a raw DJI pipeline error message into localized text by matching case-insensitive
 * substrings. The checks run in order, so an API-key or 403 match wins over a network match or a
 * generic API-error match. Anything unmatched is shown as a parse error that carries the trimmed
 * original text.
 */
package com.elvitec.curo.flightlog.infrastructure.dji

import android.content.Context
import com.elvitec.curo.flightlog.R
import java.util.Locale

/**
 * Maps known technical failure messages from the DJI pipeline to localized, user-facing text.
 */
object DjiPipelineFailureHumanizer {

    fun humanize(context: Context, raw: String): String {
        val t = raw.trim()
        // Locale.ROOT keeps the lowercasing independent of the device language.
        val l = t.lowercase(Locale.ROOT)
        return when {
            l.contains("invalid api key") ||
                l.contains("status error: 403") ||
                l.contains("request status error: 403") ->
                context.getString(R.string.main_pipeline_error_dji_api_key)

            l.contains("network connection error") || l.contains("network connection") ->
                context.getString(R.string.main_pipeline_error_network)

            l.contains("dji api error:") ->
                context.getString(R.string.main_pipeline_error_dji_api_msg, t)

            else -> context.getString(R.string.main_pipeline_error_parse, t)
        }
    }
}
