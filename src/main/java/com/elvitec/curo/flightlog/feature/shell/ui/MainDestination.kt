/*
 * Three selectable destinations: dashboard, sync history and account settings.
 */
package com.elvitec.curo.flightlog.feature.shell.ui

enum class MainDestination {
    Dashboard,
    SyncHistory,
    AccountSettings,
}
