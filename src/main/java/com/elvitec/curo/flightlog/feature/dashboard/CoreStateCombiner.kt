/*
 * Pairs the two partial dashboard states unchanged into one value, with no merging or checks.
 */
package com.elvitec.curo.flightlog.feature.dashboard

internal class CoreStateCombiner {

    suspend operator fun invoke(
        a: DashboardUiStatePartialA,
        b: DashboardUiStatePartialB,
    ): Pair<DashboardUiStatePartialA, DashboardUiStatePartialB> {
        return (a to b)
    }
}
