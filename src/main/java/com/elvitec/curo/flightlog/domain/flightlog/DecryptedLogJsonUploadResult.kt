/*
 * Immutable holder of two strings, s3Key and s3Uri, compared by value.
 */
package com.elvitec.curo.flightlog.domain.flightlog

data class DecryptedLogJsonUploadResult(
    val s3Key: String,
    val s3Uri: String,
)
