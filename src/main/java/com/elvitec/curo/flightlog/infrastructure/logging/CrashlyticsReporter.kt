package com.elvitec.curo.flightlog.infrastructure.logging

import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

/** Crashlytics helpers shared by the app's diagnostics. */
object CrashlyticsReporter {
    /** Sends recorded non-fatal reports now instead of at the next app start. */
    fun flush() {
        runCatching { FirebaseCrashlytics.getInstance().sendUnsentReports() }
            .onFailure { Timber.tag("Crashlytics").w(it, "flush failed") }
    }
}
