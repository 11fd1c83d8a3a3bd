package com.elvitec.curo.flightlog.domain.flightlog

/**
 * Resolves flight ids and uploads flight log artifacts.
 */
interface DecryptedFlightArtifactsGateway {
    /**
     * Returns the flight id stored for [fingerprint], or one produced by [createNewId].
     */
    fun getOrCreateFlightId(
        fingerprint: String,
        createNewId: () -> String,
    ): String

    /**
     * @return S3 key (e.g. app/{flightId}/log.json) and URI of the uploaded JSON log.
     */
    suspend fun ensureDecryptedLogJsonUploaded(
        fingerprint: String,
        localFilePath: String,
        flightId: String,
        originalFileName: String,
        onProgress: ((Float) -> Unit)? = null,
    ): FlightArtifactUploadResult

    /**
     * @return S3 KEY (e.g. app/{flightId}/log.txt)
     */
    suspend fun ensureRawLogTxtUploaded(
        fingerprint: String,
        localFilePath: String,
        flightId: String,
        originalFileName: String,
        onProgress: ((Float) -> Unit)? = null,
    ): FlightArtifactUploadResult

    /**
     * Uploads CZML to backend; returns the object key or URI.
     */
    suspend fun uploadFlightPathCzml(
        localPath: String,
        flightId: String,
        onProgress: ((Float) -> Unit)? = null,
    ): String

    /**
     * Uploads KML to backend; returns the object key or URI.
     */
    suspend fun uploadFlightPathKml(
        localPath: String,
        flightId: String,
        onProgress: ((Float) -> Unit)? = null,
    ): String
}
