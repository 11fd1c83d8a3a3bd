package com.elvitec.curo.flightlog

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.elvitec.curo.flightlog.core.database.entity.FlightLogEntity
import com.elvitec.curo.flightlog.core.database.entity.UserIdentityEntity
import com.elvitec.curo.flightlog.di.AppModule
import com.elvitec.curo.flightlog.domain.auth.PilotTokenRecord
import com.elvitec.curo.flightlog.domain.model.FlightLogStatus
import com.elvitec.curo.flightlog.feature.shell.MainActivity
import com.elvitec.curo.flightlog.infrastructure.auth.SessionTokenStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
 * The main shell from the app's start: a pilot signed in at the stand-in, with an offline PIN and
 * flight logs in the app's database, is restored past project selection to the dashboard listing
 * those logs; a log opens its detail (here the parse failure of a file that is gone) and back
 * closes it; the sidebar opens account settings with the signed-in identity, and a confirmed
 * logout reaches MainViewModel.closeActiveSession and returns to the login screen, where another
 * saved pilot unlocks with his PIN and project selection lists only his projects.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MainShellFromStartTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun signedInStartShowsDashboardAccountAndLogsOut() {
        val app = ApplicationProvider.getApplicationContext<CuroFlightLogApp>()
        goOnline(app)
        val now = System.currentTimeMillis()
        // Another pilot saved on this device earlier: his sign-in kept for his PIN.
        AppGraph().apply { signIn("u-1077") }.let { g ->
            g.directory.write("u-1077", PilotTokenRecord(g.tokenStore.getAccessToken(), g.tokenStore.getRefreshToken(), now + 3_600_000))
            g.signIn()
        }
        val db = AppModule.provideDatabase(app)
        runBlocking {
            db.userIdentityDao().upsert(UserIdentityEntity("u-1077", "Sam Okafor", null, null, true, true, "1234", null, now - 1, now - 1))
            // What an earlier sign-in left: the identity with its offline PIN (kept by the restore's refresh).
            db.userIdentityDao().upsert(UserIdentityEntity("u-1042", "", null, null, false, false, "1234", null, now, now))
            listOf(FlightLogStatus.UPLOADED, FlightLogStatus.UPLOADED, FlightLogStatus.FAILED).forEachIndexed { i, status ->
                db.flightLogDao().upsert(FlightLogEntity("log-$i", "/storage/emulated/0/DJI/FlightRecord_$i.txt", now - i, status.name, "u-1042"))
            }
        }
        db.close()

        ActivityScenario.launch(MainActivity::class.java).use {
            compose.mainClock.advanceTimeBy(3_500L)
            waitFor("Riverside Bridge Inspection")
            compose.onAllNodesWithText("Riverside Bridge Inspection").onFirst().performClick()

            waitFor("FlightRecord_2.txt")
            val dashboard = screenText()
            (0..2).forEach { assertTrue(dashboard, dashboard.contains("FlightRecord_$it.txt")) }
            assertTrue(dashboard, dashboard.contains(app.resources.getQuantityString(R.plurals.dashboard_recent_flights_count, 3, 3)))
            listOf(R.string.dashboard_stat_flights_today to 3, R.string.dashboard_stat_pending_upload to 0,
                R.string.dashboard_stat_rejected to 1, R.string.dashboard_synced to 2).forEach { (label, count) ->
                assertTrue(dashboard, dashboard.contains("${app.getString(label)}\n$count"))
            }

            compose.onAllNodesWithText("FlightRecord_0.txt").onFirst().performClick()
            waitFor(app.getString(R.string.dashboard_sync_parse_failed_file_missing))
            it.onActivity { activity -> activity.onBackPressedDispatcher.onBackPressed() }
            compose.waitUntil(timeoutMillis = 15_000) { !screenText().contains(app.getString(R.string.dashboard_sync_parse_failed_file_missing)) }

            compose.onAllNodesWithText(app.getString(R.string.command_nav_account)).onFirst().performClick()
            waitFor(app.getString(R.string.account_settings_signed_in_prefix))
            assertTrue(screenText().contains("Alex Morgan\nalex.morgan@pilots.example"))

            compose.onAllNodesWithText(app.getString(R.string.account_settings_logout)).onFirst().performClick()
            waitFor(app.getString(R.string.account_settings_logout_title))
            compose.onAllNodesWithText(app.getString(R.string.account_settings_logout)).onLast().performClick()
            waitFor(app.getString(R.string.login_web_sign_in_description))
            assertNull(SessionTokenStore(app).getAccessToken())

            // Sam unlocks with his PIN in the same activity: project selection lists his projects only.
            compose.onAllNodesWithText("Sam Okafor").onFirst().performClick()
            "1234".forEach { digit -> compose.onAllNodesWithText("$digit").onLast().performClick() }
            waitFor("Coastal Erosion Mapping")
            assertFalse(screenText(), screenText().contains("Riverside Bridge Inspection"))
        }
    }

    private fun waitFor(text: String) = compose.waitUntil(timeoutMillis = 15_000) { screenText().contains(text) }

    /** Every text of the shown windows, one a line, as StartAppTest reads them. */
    private fun screenText(): String {
        val lines = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { lines += it.text }
            node.children.forEach(::walk)
        }
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::walk)
        return lines.joinToString("\n")
    }

    private fun goOnline(context: Context) {
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }
}
