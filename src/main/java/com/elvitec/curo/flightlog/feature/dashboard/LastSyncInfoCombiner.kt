/*
 * Pairs the last flight log sync info with the connect-required flag, info first and flag second,
 * and does no other work.
 */
package com.elvitec.curo.flightlog.feature.dashboard

import com.elvitec.curo.flightlog.infrastructure.bridge.LastFlightLogSyncInfo

internal class LastSyncInfoCombiner : suspend (LastFlightLogSyncInfo, Boolean) -> Pair<LastFlightLogSyncInfo, Boolean> {

    override suspend fun invoke(
        info: LastFlightLogSyncInfo,
        connectRequired: Boolean,
    ): Pair<LastFlightLogSyncInfo, Boolean> =
        info.to(connectRequired)
}
