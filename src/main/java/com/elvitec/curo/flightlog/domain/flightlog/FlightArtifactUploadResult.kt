package com.elvitec.curo.flightlog.domain.flightlog

/**
 * Returned by artifact upload gateways: App Sync S3 object key and `s3://` URI.
 */
data class FlightArtifactUploadResult(
    val s3Key: String,
    val s3Uri: String,
)
