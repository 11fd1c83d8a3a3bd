package com.elvitec.curo.flightlog.infrastructure.config

import android.content.Context
import com.elvitec.curo.flightlog.R

/** Whether S3 uploads can run, as decided by [FirebaseRemoteConfigProvider.ensureS3UploadConfigured]. */
sealed class S3UploadConfigStatus {
    data object Ready : S3UploadConfigStatus()

    data class Unavailable(val reason: Reason) : S3UploadConfigStatus() {
        enum class Reason { TimedOut, FetchFailed, KeysMissing }

        /** The message shown to the user for [reason]. */
        fun userMessage(context: Context): String = context.getString(
            when (reason) {
                Reason.TimedOut -> R.string.sync_error_cloud_config_timeout
                Reason.FetchFailed -> R.string.sync_error_cloud_config_fetch_failed
                Reason.KeysMissing -> R.string.sync_error_aws_config_missing
            },
        )
    }
}
