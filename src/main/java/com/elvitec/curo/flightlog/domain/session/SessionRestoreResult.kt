/*
 * The outcomes a session restore can end in, one constant each.
 */
package com.elvitec.curo.flightlog.domain.session

enum class SessionRestoreResult {
    MAIN,
    OFFLINE_GATE,
    OFFLINE_NO_CREDENTIALS,
    ONLINE_LOGIN,
    SETUP_INCOMPLETE,
}
