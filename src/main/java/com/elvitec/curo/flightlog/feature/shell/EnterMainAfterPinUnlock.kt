/*
 * Calls the supplied routing callback directly and adds no other logic.
 */
package com.elvitec.curo.flightlog.feature.shell

internal fun enterMainAfterPinUnlock(routeAfterOfflineAuth: () -> Unit) {
    routeAfterOfflineAuth()
}
