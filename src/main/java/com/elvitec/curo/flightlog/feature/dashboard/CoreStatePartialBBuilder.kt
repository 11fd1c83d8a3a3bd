/*
 * Builds a DashboardUiStatePartialB from a detail item, the last sync info and three flags, in the
 * order given.
 */
package com.elvitec.curo.flightlog.feature.dashboard

import com.elvitec.curo.flightlog.feature.shell.FlightLogDetailUi
import com.elvitec.curo.flightlog.infrastructure.bridge.LastFlightLogSyncInfo

internal class CoreStatePartialBBuilder {

    suspend operator fun invoke(
        ui: FlightLogDetailUi,
        info: LastFlightLogSyncInfo,
        z: Boolean,
        z1: Boolean,
        z2: Boolean,
    ): DashboardUiStatePartialB {
        // The three Booleans are positional, so reordering z, z1 or z2 changes meaning with no
        // compile error.
        return DashboardUiStatePartialB(ui, info, z, z1, z2)
    }
}
