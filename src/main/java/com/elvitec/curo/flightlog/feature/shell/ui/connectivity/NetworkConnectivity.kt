/*
 * Decides whether the device counts as online for a status indicator and offers that answer as a
 * one-off check, a cold Flow and a Compose state. The Flow registers a Wi‑Fi radio broadcast
 * receiver and a network callback, and most events re-run the full check over the device's
 * networks instead of reading the event's payload. Repeated answers are dropped. The composable
 * seeds its state with a synchronous read, then collects the Flow in a coroutine that is cancelled
 * on dispose, which ends the callbackFlow and unregisters both listeners.
 */
package com.elvitec.curo.flightlog.feature.shell.ui.connectivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * Whether `this` counts as online for the status UI.
 *
 * Requires [NetworkCapabilities.NET_CAPABILITY_INTERNET], plus
 * [NetworkCapabilities.NET_CAPABILITY_VALIDATED] on API 23+. Then a
 * [NetworkCapabilities.TRANSPORT_CELLULAR] link is online, and a
 * [NetworkCapabilities.TRANSPORT_WIFI] link only while the Android Wi‑Fi radio is enabled.
 * Other transports are ignored.
 */
fun NetworkCapabilities.hasInternetForStatus(
    wifiEnabled: Boolean,
): Boolean {
    // Before API 23 only INTERNET is required; from API 23 a Wi‑Fi network that has INTERNET but
    // is not yet VALIDATED returns false.
    val base = hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
        (
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            )
    if (!base) return false
    // Cellular is checked first, so a network reporting both cellular and Wi‑Fi transports is
    // online whatever the radio flag says.
    if (hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
        return true
    }
    if (hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
        return wifiEnabled
    }
    return false
}

private fun Context.isAndroidWifiEnabled(): Boolean =
    (getSystemService(Context.WIFI_SERVICE) as? WifiManager)?.isWifiEnabled == true

/**
 * Whether any available network has internet per [hasInternetForStatus] (API 23+), or, on older
 * APIs, whether the active network is a connected mobile link or a connected Wi‑Fi link with the
 * Wi‑Fi radio enabled.
 */
fun Context.isValidatedInternetConnected(): Boolean {
    // Without a connectivity service the device reads as offline.
    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
    // Read once before the loop so every network is judged against the same radio state.
    val wifiRadioEnabled = isAndroidWifiEnabled()
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // One qualifying network is enough, so a validated cellular link keeps the result true
        // even beside an unvalidated Wi‑Fi network.
        cm.allNetworks.any { network ->
            cm.getNetworkCapabilities(network)?.hasInternetForStatus(
                wifiEnabled = wifiRadioEnabled,
            ) == true
        }
    } else {
        @Suppress("DEPRECATION")
        val active = cm.activeNetworkInfo ?: return false
        // Connection types other than Wi‑Fi and mobile count as offline, in line with the
        // transport filter above.
        active.isConnected && when (active.type) {
            @Suppress("DEPRECATION") ConnectivityManager.TYPE_WIFI -> wifiRadioEnabled
            @Suppress("DEPRECATION") ConnectivityManager.TYPE_MOBILE -> true
            else -> false
        }
    }
}

private fun Context.readNetworkConnected(): Boolean = isValidatedInternetConnected()

/**
 * Emits whether a validated network exists. Network callbacks re-read the device state via
 * [isValidatedInternetConnected] instead of inspecting the event's capabilities.
 *
 * Also listens to [WifiManager.WIFI_STATE_CHANGED_ACTION] and re-checks whenever the Wi‑Fi radio
 * state changes.
 */
fun Context.observeNetworkConnected(): Flow<Boolean> = callbackFlow {
    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // Callbacks ignore their arguments and call this to re-query the device; trySend does not
    // suspend, so it can run inside the callbacks.
    val emit = { trySend(isValidatedInternetConnected()) }

    val wifiRadioStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            emit()
        }
    }
    // Radio toggles are caught here even when no network callback fires; both awaitClose blocks
    // unregister this receiver.
    registerReceiver(
        wifiRadioStateReceiver,
        IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION),
    )
    // From API 24 events come only from the default network, though each event still re-checks all
    // networks.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        val cb = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                emit()
            }

            override fun onLost(network: Network) {
                emit()
            }

            override fun onUnavailable() {
                // Sends false directly instead of re-checking the device state.
                trySend(false)
            }

            override fun onCapabilitiesChanged(
                network: Network,
                caps: NetworkCapabilities,
            ) {
                emit()
            }
        }
        cm.registerDefaultNetworkCallback(cb)
        // Sends a first value straight after registering, so a collector is not left waiting for a
        // change.
        emit()
        awaitClose {
            cm.unregisterNetworkCallback(cb)
            unregisterReceiver(wifiRadioStateReceiver)
        }
    } else {
        val cb = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                emit()
            }

            override fun onLost(network: Network) {
                emit()
            }

            override fun onUnavailable() {
                trySend(false)
            }

            override fun onCapabilitiesChanged(
                network: Network,
                caps: NetworkCapabilities,
            ) {
                emit()
            }
        }
        // Below API 24 the callback hears every network that has the INTERNET capability.
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        cm.registerNetworkCallback(request, cb)
        emit()
        awaitClose {
            cm.unregisterNetworkCallback(cb)
            unregisterReceiver(wifiRadioStateReceiver)
        }
    }
}.distinctUntilChanged()

/** Live "has internet" state, kept up to date from [observeNetworkConnected]. */
@Composable
fun rememberIsNetworkConnected(): Boolean {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The synchronous read gives the first frame a value before the Flow emits; remember has no
    // key, so after a context change the old value stays until the new Flow emits.
    val connected = remember { mutableStateOf(context.readNetworkConnected()) }
    DisposableEffect(context) {
        // State writes run on the main thread, with no extra dispatch when the coroutine is
        // already there.
        val job = scope.launch(Dispatchers.Main.immediate) {
            context.observeNetworkConnected().collect { connected.value = it }
        }
        // Cancelling the job stops collection, which runs awaitClose and unregisters the callback
        // and the receiver.
        onDispose { job.cancel() }
    }
    return connected.value
}
