/*
 * Lists three PIN states for a logged-in session, one being a failed refresh.
 */
package com.elvitec.curo.flightlog.feature.shell

enum class LoggedInPinStatus {
    HasPin,
    NeedsPin,
    RefreshFailed,
}
