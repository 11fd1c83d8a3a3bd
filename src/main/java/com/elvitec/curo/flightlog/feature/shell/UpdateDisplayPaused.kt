/*
 * Sets the notification manager's display-paused flag from the flight-log playback visibility.
 */
package com.elvitec.curo.flightlog.feature.shell

internal fun updateDisplayPaused(mainActivity: MainActivity, flightLogPlaybackVisible: Boolean) {
    mainActivity.notificationManager.setDisplayPaused(flightLogPlaybackVisible)
}
