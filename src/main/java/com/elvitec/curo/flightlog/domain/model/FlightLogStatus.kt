/*
 * Lists flight log states; UPLOADED alone counts as neither pending sync nor rejected in stats.
 */
package com.elvitec.curo.flightlog.domain.model

enum class FlightLogStatus {
    QUEUED,
    UPLOADING,
    UPLOADED,
    FAILED,
    SKIPPED_NO_GPS,
}
