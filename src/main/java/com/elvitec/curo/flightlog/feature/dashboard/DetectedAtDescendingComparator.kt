/*
 * Orders flight log items so the newest detectedAt comes first.
 */
package com.elvitec.curo.flightlog.feature.dashboard

import com.elvitec.curo.flightlog.domain.model.FlightLogItem

/** Newest [FlightLogItem.detectedAt] first. */
class DetectedAtDescendingComparator : Comparator<FlightLogItem> {

    /**
     * Passing o2 before o1 reverses natural order, e.g. detectedAt 200 sorts ahead of 100.
     */
    override fun compare(o1: FlightLogItem, o2: FlightLogItem): Int =
        compareValues(o2.detectedAt, o1.detectedAt)
}
