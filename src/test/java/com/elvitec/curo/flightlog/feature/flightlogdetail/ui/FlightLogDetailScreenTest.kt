/*
 * Robolectric Compose tests render FlightLogDetailScreen from a fixed FlightLogDetailUi with three
 * path points and preformatted texts. They check the offline map notice, playback, the summary
 * tab, back navigation, the error dialog and the empty-path message. One test finds the WebView
 * the screen hosts through WindowManagerGlobal and calls its "AndroidBridge" JavaScript interface
 * directly to feed zoom limits. The last test checks that FlightPathDisplayPoints.forCesium keeps
 * the peak height of a climb and descent over one spot.
 */
package com.elvitec.curo.flightlog.feature.flightlogdetail.ui

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.WebView
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.children
import com.elvitec.curo.flightlog.domain.mission.FlightPathDisplayPoints
import com.elvitec.curo.flightlog.domain.model.FlightPathPoint
import com.elvitec.curo.flightlog.feature.ComposeHostActivityRule
import com.elvitec.curo.flightlog.feature.shell.FlightLogDetailUi
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroFlightLogTheme
import com.elvitec.curo.flightlog.infrastructure.cesium.CesiumFlightMapBridge
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w1280dp-h800dp")
class FlightLogDetailScreenTest {
    @get:Rule(order = 0)
    val host = ComposeHostActivityRule()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    /**
     * The timestamp is 1,700,000,000 s plus second. The second coordinate grows by 1e-5 per
     * second, so point(60, 40.0) gives 8.5006 at height 40.
     */
    private fun point(second: Long, height: Double) =
        FlightPathPoint(Instant.ofEpochSecond(1_700_000_000 + second), 8.5 + second * 1e-5, 47.3, height)

    /**
     * Points at 0, 60 and 125 s match durationText "2m 5s". Their peak height of 55 matches the
     * "55m" texts.
     */
    private val detail = FlightLogDetailUi(
        logId = "a",
        title = "DJIFlightRecord_a.txt",
        pathPoints = listOf(point(0, 10.0), point(60, 40.0), point(125, 55.0)),
        durationText = "2m 5s", distanceText = "310m", relativeAltitudeText = "55m", amslText = "—",
        horizontalSpeedText = "4.0m/s", verticalSpeedText = "0.0m/s", headingText = "90°", homeDistanceText = "120m",
        summaryDistanceText = "310m", maxRelativeAltitudeText = "55m", maxAmslText = "—", maxHorizontalSpeedText = "8.0m/s",
        maxVerticalSpeedText = "2.0m/s", maxHomeDistanceText = "140m", takeoffBatteryText = "98%", landingBatteryText = "71%",
        startedAtText = "14 Nov 2023, 22:13", landedAtText = "14 Nov 2023, 22:15", gpsText = "GPS 18", signalStrengthText = "90%",
        batteryPercent = 71, isLoading = false, errorMessage = null,
    )

    @Test
    fun showsTheFlightsSummaryAndLiveValuesFollowPlayback() {
        var backs = 0
        compose.setContent {
            CuroFlightLogTheme { FlightLogDetailScreen(state = detail, isOnline = false, onBack = { backs++ }) }
        }
        compose.onNodeWithText("DJIFlightRecord_a.txt").assertExists()
        compose.onNodeWithText("Map offline").assertExists()
        // "55m" is both the live and the maximum relative altitude, so more than one node matches
        // and the first is taken.
        compose.onAllNodesWithText("55m")[0].assertExists()

        compose.onNodeWithContentDescription("Play").performClick()
        // After Play the live altitude is expected to follow the path, starting at the first
        // point's height of 10.
        compose.onAllNodesWithText("10m")[0].assertExists()

        // The summary tab shows the preformatted duration and landing battery texts.
        compose.onNodeWithText("Summary").performClick()
        compose.onNodeWithText("2m 5s").assertExists()
        compose.onNodeWithText("71%").assertExists()

        compose.onNodeWithContentDescription("Back").performClick()
        assertEquals(1, backs)
    }

    @Test
    fun zoomButtonsFollowTheLimitsTheMapPageReports() {
        compose.setContent { CuroFlightLogTheme { FlightLogDetailScreen(state = detail, isOnline = true, onBack = {}) } }
        // Waits so the WebView is attached to a window before the search below.
        compose.waitForIdle()
        // A depth-first search that returns the first WebView in a view tree, or null if there is
        // none.
        fun find(view: View): WebView? = view as? WebView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull(::find)
        // The WebView is not a Compose node, so every window root is scanned. firstNotNullOf
        // throws NoSuchElementException if no root holds one.
        val webView = WindowManagerGlobal.getInstance().let { wm -> wm.viewRootNames.firstNotNullOf { find(wm.getRootView(it)) } }
        // Robolectric's WebView shadow keeps the interfaces added by name, so the test can call
        // the page bridge the way the map's JavaScript would.
        val page = shadowOf(webView).getJavascriptInterface("AndroidBridge") as CesiumFlightMapBridge

        // With both fields 0, neither zoom button is expected to be disabled.
        page.onZoomLimits("0|0")
        // Waits for the bridge call to reach Compose state before checking the buttons.
        compose.waitForIdle()
        compose.onNodeWithContentDescription("Zoom in").assertIsEnabled()
        compose.onNodeWithContentDescription("Zoom out").assertIsEnabled()

        // Setting the first field to 1 is expected to disable Zoom in while Zoom out stays
        // enabled.
        page.onZoomLimits("1|0")
        compose.waitForIdle()
        compose.onNodeWithContentDescription("Zoom in").assertIsNotEnabled()
        compose.onNodeWithContentDescription("Zoom out").assertIsEnabled()
    }

    @Test
    fun aLoadErrorIsShownOnceAndAFlightWithoutPathSaysSo() {
        compose.setContent {
            CuroFlightLogTheme {
                FlightLogDetailScreen(
                    state = detail.copy(pathPoints = emptyList(), errorMessage = "Parse failed"),
                    isOnline = true,
                    onBack = {},
                )
            }
        }
        compose.onNodeWithText("This flight has no GPS path.").assertExists()
        // Without path points no playback control is shown.
        compose.onNodeWithContentDescription("Play").assertDoesNotExist()
        compose.onNodeWithText("Parse failed").assertExists()
        compose.onNodeWithText("OK").performClick()
        // After OK the error must not reappear, although the state still carries it.
        compose.onNodeWithText("Parse failed").assertDoesNotExist()
    }

    @Test
    fun aClimbAndDescentOnTheSpotStaysInTheMapsPath() {
        // Five points share one position and are one second apart, climbing to 60 and back to 0.
        val onTheSpot = listOf(0.0, 30.0, 60.0, 30.0, 0.0).mapIndexed { i, height -> point(0, height).copy(timestamp = Instant.ofEpochSecond(1_700_000_000L + i)) }
        // The display points for Cesium must still reach 60, so reducing the path may not drop the
        // peak of a vertical climb.
        assertEquals(60.0, FlightPathDisplayPoints.forCesium(onTheSpot).maxOf { it.heightMeters }, 0.0)
    }
}
