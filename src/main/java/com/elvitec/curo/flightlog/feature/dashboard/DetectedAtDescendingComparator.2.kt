package com.elvitec.curo.flightlog.feature.dashboard

import com.elvitec.curo.flightlog.domain.model.FlightLogItem

private class DetectedAtDescendingComparator : Comparator<FlightLogItem> {

    /**
     * The arguments are swapped, so the later detectedAt sorts first.
     */
    override fun compare(a: FlightLogItem, b: FlightLogItem): Int =
        compareValues(b.detectedAt, a.detectedAt)
}
