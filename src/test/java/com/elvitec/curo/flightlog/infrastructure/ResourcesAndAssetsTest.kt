/*
 * Checks three infrastructure helpers against the app's real resources under Robolectric: the
 * human-readable text for a pipeline failure, the font on the OAuth loading overlay's label, and
 * the drone model asset packed as a data URI.
 */
package com.elvitec.curo.flightlog.infrastructure

import android.app.Activity
import android.app.Application
import android.graphics.Typeface
import android.util.Base64
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.elvitec.curo.flightlog.infrastructure.auth.OAuthWebLoadingOverlay
import com.elvitec.curo.flightlog.infrastructure.cesium.loadCesiumDroneModelDataUri
import com.elvitec.curo.flightlog.infrastructure.dji.DjiPipelineFailureHumanizer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app's resources and assets as its own code reads them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesAndAssetsTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun pipelineErrorTextCarriesTheRawMessage() {
        // The raw message is padded with spaces, and the expected text shows it trimmed after a
        // fixed prefix.
        assertEquals(
            "The DJI service reported: DJI API error: quota exceeded",
            DjiPipelineFailureHumanizer.humanize(context, " DJI API error: quota exceeded "),
        )
    }

    @Test
    fun oauthLoadingOverlayLabelUsesTheAppFont() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val overlay = OAuthWebLoadingOverlay.create(activity)
        // The label is reached by position, as the second child of the root's second child, so
        // changing the overlay layout moves it.
        val label = (overlay.root.getChildAt(1) as ViewGroup).getChildAt(1) as TextView

        assertEquals("Preparing sign-in…", label.text.toString())
        assertNotNull(label.typeface)
        // The typeface is checked to be different from the default one, which shows that the app
        // font was applied.
        assertNotEquals(Typeface.DEFAULT, label.typeface)
    }

    @Test
    fun droneModelIsASelfContainedGltfDataUri() {
        val uri = loadCesiumDroneModelDataUri(context)
        val prefix = "data:model/gltf+json;base64,"
        assertTrue(uri.startsWith(prefix))

        // The prefix is removed, the rest is base64-decoded, and the result is parsed as glTF
        // JSON.
        val gltf = JSONObject(String(Base64.decode(uri.removePrefix(prefix), Base64.DEFAULT)))
        assertEquals("2.0", gltf.getJSONObject("asset").getString("version"))
        // The first buffer is also a data URI, so the model needs no other file to load.
        assertTrue(gltf.getJSONArray("buffers").getJSONObject(0).getString("uri").startsWith("data:"))
    }
}
