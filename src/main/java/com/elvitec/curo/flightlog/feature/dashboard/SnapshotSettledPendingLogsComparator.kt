/*
 * Orders flight logs newest first by detectedAt, with any null detectedAt last.
 */
package com.elvitec.curo.flightlog.feature.dashboard

import com.elvitec.curo.flightlog.domain.model.FlightLogItem

class SnapshotSettledPendingLogsComparator : Comparator<FlightLogItem> {
    /**
     * Passing b before a reverses compareValues, which ranks null below any value.
     */
    override fun compare(a: FlightLogItem, b: FlightLogItem): Int =
        compareValues(b.detectedAt, a.detectedAt)
}
