/*
 * Draws the flight path natively with an OpenGL renderer inside a GLSurfaceView and shows a
 * loading panel over it until the renderer reports ready. One disposable effect routes the
 * renderer's callbacks to the main thread and feeds it satellite tiles; a second installs zoom and
 * fly-home actions into the shared camera commands; a launched effect advances playback frame by
 * frame. On each recomposition the AndroidView's update block pushes the path, progress and
 * playing flag to the renderer and asks for a redraw, because the surface only draws on request.
 */
package com.elvitec.curo.flightlog.infrastructure.native3d

import android.opengl.GLSurfaceView
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.domain.mission.FlightPathPlayback
import com.elvitec.curo.flightlog.domain.model.FlightPathPoint
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroColors
import com.elvitec.curo.flightlog.feature.shell.ui.theme.DashboardChromeColors
import com.elvitec.curo.flightlog.infrastructure.cesium.FlightMapCameraCommands
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/** Playback runs this many times faster than the flight itself. */
private const val PLAYBACK_SPEEDUP = 10.0

/** Shortest playback of a whole flight, so very short flights stay watchable. */
private const val MIN_PLAYBACK_MS = 8_000.0

/**
 * Whether the flight map is drawn natively with OpenGL instead of CesiumJS in a WebView: below
 * Android 6 (API 23), whose WebViews cannot run the Cesium viewer well; the shell keeps the Cesium
 * host warm only from API 23 on.
 */
fun usesNativeOpenGlFlightMap(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.M

/**
 * Flight map drawn by [FlightPathGlRenderer] in a GLSurfaceView, over satellite tiles from
 * [SatelliteTileLoader]. It takes the same parameters as CesiumFlightMapView: the path (the
 * display points when there are at least two), the camera commands it installs (zoom and fly home
 * change the renderer's camera), and playback, which it advances itself while
 * [isPlaybackPlaying], reporting each step through [onPlaybackProgressFromMap].
 */
@Composable
fun NativeFlightMapView(
    pathPoints: List<FlightPathPoint>,
    displayPoints: List<FlightPathPoint> = emptyList(),
    cameraCommands: FlightMapCameraCommands,
    contentKey: String,
    playbackProgress: Float,
    isPlaybackPlaying: Boolean,
    onPlaybackProgressFromMap: (Float) -> Unit,
    onPlaybackFinishedFromMap: () -> Unit,
    onMapReady: () -> Unit = {},
    onMapLoading: () -> Unit = {},
    onMapFailed: () -> Unit = {},
    onLoadProgress: (Float) -> Unit = {},
    showLoadingOverlay: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // Keyed on contentKey: a new log gets a fresh renderer, which restarts both effects keyed on
    // it and, with ready keyed the same way, brings the loading panel back.
    val renderer = remember(contentKey) { FlightPathGlRenderer() }
    // A display path needs at least two points to form a line; with fewer, the full path is drawn
    // instead.
    val points = if (displayPoints.size >= 2) displayPoints else pathPoints
    var ready by remember(contentKey) { mutableStateOf(false) }
    // Set from the AndroidView factory and read by the tile and camera callbacks to request
    // redraws; while it is still null those requests do nothing.
    var glView by remember { mutableStateOf<GLSurfaceView?>(null) }
    // The posted callbacks read these holders, so they call the caller's latest lambdas rather
    // than the ones captured when the effect started.
    val onReadyNow = rememberUpdatedState(onMapReady)
    val onFailedNow = rememberUpdatedState(onMapFailed)
    val onProgressNow = rememberUpdatedState(onLoadProgress)

    // Ready and error are posted to the main looper before they change Compose state or call the
    // caller, whichever thread the renderer invokes them on.
    DisposableEffect(renderer) {
        val main = Handler(Looper.getMainLooper())
        onMapLoading()
        onLoadProgress(0.05f)
        renderer.onReady = {
            main.post {
                ready = true
                onProgressNow.value(1f)
                onReadyNow.value()
            }
        }
        renderer.onError = { main.post { onFailedNow.value() } }
        // Each tile is handed to the renderer and redrawn as it arrives, and the completion call
        // tells the renderer the load has finished.
        renderer.onTilesNeeded = { frame, enuPoints ->
            SatelliteTileLoader.load(
                frame,
                enuPoints,
                onTile = { tile ->
                    renderer.offerTile(tile)
                    glView?.requestRender()
                },
                onComplete = {
                    renderer.onTilesFinished()
                    glView?.requestRender()
                },
            )
        }
        // Runs when the renderer changes or the view leaves composition: the old renderer loses
        // its callbacks and the tile load is cancelled, so it gets no further tile requests.
        onDispose {
            renderer.onReady = null
            renderer.onError = null
            renderer.onTilesNeeded = null
            SatelliteTileLoader.cancel()
        }
    }

    DisposableEffect(cameraCommands, renderer) {
        cameraCommands.apply {
            // Each zoom-in multiplies the distance by 0.8, down to 0.2: from 1.0 it goes 0.8,
            // 0.64, and so on, and the eighth tap (0.8^8 ≈ 0.17) is clamped to 0.2. Zoom-out
            // multiplies by 1.25, up to 5 (the eighth tap, ≈ 5.96, is clamped), so an in-then-out
            // pair away from the limits returns to the same scale.
            zoomIn = {
                renderer.userDistanceScale = (renderer.userDistanceScale * 0.8f).coerceAtLeast(0.2f)
                glView?.requestRender()
            }
            zoomOut = {
                renderer.userDistanceScale = (renderer.userDistanceScale * 1.25f).coerceAtMost(5f)
                glView?.requestRender()
            }
            // Fly home resets the distance scale to 1 and sets yaw to 18° and pitch to 0°, undoing
            // any zoom.
            flyHome = {
                renderer.userDistanceScale = 1f
                renderer.userYawDeg = 18f
                renderer.userPitchDeg = 0f
                glView?.requestRender()
            }
            // This view offers no map-mode switch or compass, and reports that through these
            // flags.
            mapModeAvailable = false
            compassAvailable = false
        }
        // Clearing on dispose stops the shared commands from calling into a renderer that is no
        // longer shown.
        onDispose { cameraCommands.clear() }
    }

    // Advances playback in step with frames, from wherever the caller's progress stands.
    val progressNow = rememberUpdatedState(playbackProgress)
    // Restarted whenever play toggles or the content changes; pausing cancels the coroutine while
    // it waits for a frame, which ends the loop.
    LaunchedEffect(isPlaybackPlaying, contentKey) {
        if (!isPlaybackPlaying) return@LaunchedEffect
        // Playback length is the flight's duration divided by 10, but at least 8 s: a 600 s flight
        // plays in 60,000 ms, while a 30 s flight would take 3,000 ms and is raised to 8,000 ms.
        val durationMs = (FlightPathPlayback.totalDurationSeconds(points) * 1000.0 / PLAYBACK_SPEEDUP)
            .coerceAtLeast(MIN_PLAYBACK_MS)
        // The first frame only sets the time base, so the first step measures one frame interval
        // rather than time since the effect started.
        var lastMs = withFrameMillis { it }
        // Starts from the caller's current progress, so resuming after a pause continues where it
        // stopped; progress already at 1 skips the loop and reports finished at once.
        var progress = progressNow.value
        while (progress < 1f) {
            val nowMs = withFrameMillis { it }
            // Each frame adds the elapsed time divided by the total: with 60,000 ms and frames 16
            // ms apart, that is about 0.00027 per frame. The clamp makes the last step land
            // exactly on 1.
            progress = (progress + ((nowMs - lastMs) / durationMs).toFloat()).coerceAtMost(1f)
            lastMs = nowMs
            onPlaybackProgressFromMap(progress)
        }
        onPlaybackFinishedFromMap()
    }

    Box(modifier = modifier.background(CuroColors.screenBackground)) {
        AndroidView(
            factory = { context ->
                GLSurfaceView(context).apply {
                    setEGLContextClientVersion(2)
                    setRenderer(
                        object : GLSurfaceView.Renderer {
                            override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) = renderer.onSurfaceCreated()

                            override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) =
                                renderer.onSurfaceChanged(width, height)

                            // Frames are drawn only on request, so while the renderer says it
                            // needs continuous drawing, each frame requests the next one.
                            override fun onDrawFrame(gl: GL10?) {
                                renderer.onDrawFrame()
                                if (renderer.needsContinuousDraw()) requestRender()
                            }
                        },
                    )
                    // Without continuous rendering, redraws come from the update block, tile
                    // arrivals, camera actions and the continuous-draw check above.
                    renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
                    // Stored for the callbacks above, which otherwise have no handle on the
                    // surface.
                    glView = this
                }
            },
            update = { view ->
                renderer.setPath(points)
                renderer.progress = playbackProgress
                renderer.playing = isPlaybackPlaying
                view.requestRender()
            },
            modifier = Modifier.fillMaxSize(),
        )
        // Only the renderer's ready callback sets ready, so after an error the panel stays up.
        if (showLoadingOverlay && !ready) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(DashboardChromeColors.main),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterVertically),
            ) {
                CircularProgressIndicator(color = DashboardChromeColors.orange)
                Text(stringResource(R.string.flight_log_detail_map_loading), color = DashboardChromeColors.textSoft)
            }
        }
    }
}
