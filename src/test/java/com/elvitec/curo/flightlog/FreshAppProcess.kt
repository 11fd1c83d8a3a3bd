package com.elvitec.curo.flightlog

import androidx.work.impl.WorkManagerImpl
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.shadows.ShadowEnvironment

/**
 * The host's part of every Robolectric test: its app starts as a fresh process on a device, with
 * shared storage mounted, no WorkManager left from an earlier test's app, and uncaught exceptions
 * reported on stderr as Android's default handler would, where Crashlytics would otherwise end the
 * test JVM for want of one, and the device's key store ([AndroidKeyStoreStandIn]). Registered in
 * META-INF/services.
 */
class FreshAppProcess : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        ShadowEnvironment.addExternalDir("storage/emulated/0")
        AndroidKeyStoreStandIn.install()
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            System.err.println("Uncaught exception in $thread")
            e.printStackTrace()
        }
    }
}
