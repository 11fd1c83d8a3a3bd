package com.elvitec.curo.flightlog.feature

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * Registers the ComponentActivity that createComposeRule launches: the app's manifest does not
 * declare it and aapt merges no library manifest. Run it before the compose rule (@Rule order 0).
 */
class ComposeHostActivityRule : ExternalResource() {
    override fun before() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
    }
}
