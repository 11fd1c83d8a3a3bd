package com.elvitec.curo.flightlog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.WindowManagerGlobal
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.isRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.elvitec.curo.flightlog.core.database.entity.PilotProfileEntity
import com.elvitec.curo.flightlog.data.crypto.PinHasher
import com.elvitec.curo.flightlog.di.AppModule
import com.elvitec.curo.flightlog.feature.shell.MainActivity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The app's start on the Robolectric host, also the README's start command: with the stand-in
 * server of stubs/ running, a device that is online and has two saved pilots starts
 * CuroFlightLogApp and MainActivity, shows the splash, then the login screen listing those pilots. The screen's text goes to target/start/screen.txt and a
 * picture of it to target/start/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
class StartAppTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun startShowsSplashThenLoginWithSavedPilots() {
        StubServers.ensureStarted()
        // Set before the app starts, so that Crashlytics hands every uncaught exception on to it.
        val uncaught = mutableListOf<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(uncaught) { uncaught += e } }
        val app = ApplicationProvider.getApplicationContext<CuroFlightLogApp>()
        goOnline(app)
        savePilots(app, "Anna Berger", "Jonas Keller")
        val out = File("target/start").apply { mkdirs() }

        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitForIdle()
            assertTrue(screenText().contains(app.getString(R.string.oauth_app_starting)))

            compose.mainClock.advanceTimeBy(SPLASH_MS)
            compose.waitUntil(timeoutMillis = 10_000) { screenText().contains("Jonas Keller") }
            val text = screenText()
            File(out, "screen.txt").writeText(text)
            assertTrue(text.contains("Anna Berger"))
            assertTrue(!text.contains(app.getString(R.string.oauth_app_starting)))

            scenario.onActivity { File(out, "screen.png").outputStream().use { screenPicture().compress(Bitmap.CompressFormat.PNG, 100, it) } }
        }
        synchronized(uncaught) { assertEquals(emptyList<Throwable>(), uncaught) }
    }

    /** Every text, editable text and content description of the shown windows, one a line. */
    private fun screenText(): String {
        val lines = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { lines += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { lines += it.text }
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { lines += "[$it]" }
            node.children.forEach(::walk)
        }
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::walk)
        return lines.joinToString("\n")
    }

    /** The activity's window with the dialogs and popups above it, drawn in their places. */
    private fun screenPicture(): Bitmap {
        val windows = WindowManagerGlobal.getInstance().let { wm -> wm.viewRootNames.map(wm::getRootView) }
        val bitmap = Bitmap.createBitmap(windows[0].width, windows[0].height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val at = IntArray(2)
        windows.forEach { view ->
            view.getLocationOnScreen(at)
            canvas.save()
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            view.draw(canvas)
            canvas.restore()
        }
        return bitmap
    }

    /** Pilots saved on the device before the start, in the app's own database. */
    private fun savePilots(context: Context, vararg names: String) {
        val db = AppModule.provideDatabase(context)
        runBlocking {
            names.forEachIndexed { i, name ->
                db.pilotDao().upsert(PilotProfileEntity("pilot-$i", name, null, PinHasher.sha256("1234"), 0L, 0L, null))
            }
        }
        db.close()
    }

    companion object {
        /** The splash stays at least 3 s (RestoreSessionWithLoader). */
        const val SPLASH_MS = 3_500L

        /** The host's network: one validated Wi-Fi link, as a device online would have. */
        fun goOnline(context: Context) {
            val cm = context.getSystemService(ConnectivityManager::class.java)!!
            val caps = ShadowNetworkCapabilities.newInstance()
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        }
    }
}
