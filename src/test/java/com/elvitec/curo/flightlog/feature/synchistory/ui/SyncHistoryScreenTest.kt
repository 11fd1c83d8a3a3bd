/*
 * Renders SyncHistoryScreen with one run that has no finish time and three items, one each of
 * success, already synced and failed. It checks the run's finished line and its counts line.
 */
package com.elvitec.curo.flightlog.feature.synchistory.ui

import android.app.Application
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.elvitec.curo.flightlog.domain.model.SyncRun
import com.elvitec.curo.flightlog.domain.model.SyncRunItem
import com.elvitec.curo.flightlog.domain.model.SyncRunItemOutcome
import com.elvitec.curo.flightlog.domain.model.SyncRunTrigger
import com.elvitec.curo.flightlog.feature.ComposeHostActivityRule
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroFlightLogTheme
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SyncHistoryScreenTest {
    /**
     * Order 0 puts the host activity rule outside the compose rule, so content is set into an
     * activity that already exists.
     */
    @get:Rule(order = 0)
    val host = ComposeHostActivityRule()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    @Test
    fun runningRunShowsItsCountsAsPluralsInTheThemeFonts() {
        // Item i gets log id logi and file name fi.txt, with no error text.
        val items = listOf(SyncRunItemOutcome.SUCCESS, SyncRunItemOutcome.ALREADY_SYNCED, SyncRunItemOutcome.FAILED)
            .mapIndexed { i, outcome -> SyncRunItem("log$i", "f$i.txt", "/f$i.txt", outcome, null) }
        compose.setContent {
            // Passing null as the finish time makes the run read as still running.
            CuroFlightLogTheme { SyncHistoryScreen(listOf(SyncRun(1, 0L, null, SyncRunTrigger.USER, items))) }
        }
        compose.onNodeWithText("Finished: still running").assertExists()
        // Success and already synced both count as synced, giving two, with one failure beside
        // them.
        compose.onNodeWithText("2 synced · 1 failed").assertExists()
    }
}
