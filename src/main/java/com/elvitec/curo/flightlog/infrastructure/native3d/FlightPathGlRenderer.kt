/*
 * Renders a flight path in 3D with OpenGL ES 2.0 as a flat ground quad, textured map tile quads, a
 * ribbon of triangles coloured by playback progress, and a small marker mesh at the sampled
 * position. setPath turns the points into an ENU frame, sizes the scene, builds the ground and
 * ribbon buffers and asks onTilesNeeded for tiles. Tiles come back through offerTile into a queue
 * that onDrawFrame turns into textures, at most eight per frame, while onTilesFinished may make
 * one extra request per path. onSurfaceCreated must run before anything is drawn, because
 * onDrawFrame returns early while colorProgram is 0. Mutable scene state is guarded by the
 * instance monitor through @Synchronized, and progress and playing are volatile fields set from
 * outside.
 */
package com.elvitec.curo.flightlog.infrastructure.native3d

import android.opengl.GLES20
import android.opengl.GLUtils
import android.opengl.Matrix
import android.util.Log
import com.elvitec.curo.flightlog.domain.model.FlightPathPoint
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.util.ArrayDeque
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Slippy map tiles as textured ground, path ribbon and drone marker.
 */
class FlightPathGlRenderer {

    /**
     * Invoked from onSurfaceCreated with the exception message when a shader fails to compile or
     * link.
     */
    var onError: ((String) -> Unit)? = null
    /**
     * Called at most once per renderer instance, after the first successful surface setup, as
     * readyPosted guards it.
     */
    var onReady: (() -> Unit)? = null
    /** Requests map tiles covering the given frame and path. */
    var onTilesNeeded: ((EnuFrame, List<EnuPoint>) -> Unit)? = null

    /**
     * Playback fraction read on each frame by EnuFrame.sampleAt and EnuFrame.cutIndex; being
     * volatile, a write from another thread is seen by the draw without taking the lock.
     */
    @Volatile
    var progress: Float = 0f

    @Volatile
    var playing: Boolean = false

    /**
     * Read by updateCamera: yaw gets 40 degrees added, pitch is added to a 36 degree base and
     * clamped to 8..85, and the distance scale multiplies the scene radius before clamping to
     * 12..8000.
     */
    var userYawDeg: Float = 18f
    var userPitchDeg: Float = 0f
    var userDistanceScale: Float = 1f

    /**
     * Stays 0 until onSurfaceCreated builds the flat-colour program, and onDrawFrame uses that 0
     * as its guard.
     */
    private var colorProgram = 0
    private var colorAPos = 0
    private var colorUMvp = 0
    private var colorUColor = 0

    private var texProgram = 0
    private var texAPos = 0
    private var texAUv = 0
    private var texUMvp = 0
    private var texUSampler = 0

    /**
     * Column-major 4x4 matrices for android.opengl.Matrix; vp is rebuilt by updateCamera on each
     * frame and mvp adds the marker's model transform.
     */
    private val vp = FloatArray(16)
    private val proj = FloatArray(16)
    private val view = FloatArray(16)
    private val model = FloatArray(16)
    private val mvp = FloatArray(16)

    /**
     * Start at 1 so the aspect ratio is finite before onSurfaceChanged runs.
     */
    private var viewportW = 1
    private var viewportH = 1

    private var droneBuffer: FloatBuffer? = null
    private var droneVertexCount = 0

    /**
     * One texture id with separate position buffers (3 floats per vertex) and UV buffers (2 floats
     * per vertex) for a six-vertex tile quad.
     */
    private class GpuTile(
        val texId: Int,
        val pos: FloatBuffer,
        val uv: FloatBuffer,
    )

    /**
     * Tiles from offerTile that are not yet uploaded; each bitmap is recycled either on upload or
     * when setPath drains the queue.
     */
    private val incomingTiles = ArrayDeque<PendingMapTile>()
    private val gpuTiles = ArrayList<GpuTile>()

    /**
     * Ribbon triangles from setPath, 18 floats (six vertices) per segment.
     */
    private var pathBuffer: FloatBuffer? = null
    private var pathSegmentCount = 0

    private var drawPoints: List<EnuPoint> = emptyList()
    private var lastFrame: EnuFrame? = null

    /** Camera target in the ENU frame. */
    private var centerEast = 0f
    private var centerNorth = 0f
    private var centerUp = 0f

    private var sceneRadius = 80f
    private var ribbonHalfWidth = 0.7f
    private var droneSize = 4f
    private var maxUp = 8f

    /**
     * Only the point count, the first latitude and the last longitude enter this value, which
     * setPath compares to skip a rebuild.
     */
    private var pathSignature = 0
    private var groundBuffer: FloatBuffer? = null
    private var groundVertexCount = 0
    private var readyPosted = false
    /**
     * Set when a new path arrives while older tiles are on the GPU, so the old textures stay drawn
     * until the first new tile is queued and are then deleted together.
     */
    private var replaceGpuOnNextTile = false
    /**
     * Counts the extra requests made by onTilesFinished and is reset on each new path, which
     * allows one retry per path.
     */
    private var tileRetryCount = 0

    /**
     * True from a tile request until onTilesFinished, and it keeps needsContinuousDraw true while
     * tiles may still arrive.
     */
    private var tilesLoading = false

    @Synchronized
    fun needsContinuousDraw(): Boolean = incomingTiles.isNotEmpty() || tilesLoading

    @Synchronized
    fun offerTile(tile: PendingMapTile) {
        incomingTiles.addLast(tile)
    }

    @Synchronized
    fun onTilesFinished() {
        // If no tiles are on screen, or old ones still wait for replacement, and nothing new is
        // queued, the load gave nothing usable, so the last frame and points are requested once
        // more.
        if ((gpuTiles.isEmpty() || replaceGpuOnNextTile) && incomingTiles.isEmpty()) {
            val frame = lastFrame
            if (frame != null && tileRetryCount < 1) {
                tileRetryCount++
                tilesLoading = true
                onTilesNeeded?.invoke(frame, drawPoints)
                return
            }
        }
        // Also reached once the single retry is spent, so a second empty result ends loading
        // without another request.
        tilesLoading = false
    }

    @Synchronized
    fun setPath(points: List<FlightPathPoint>) {
        // With 100 points the value is 100 plus 31 times the first latitude hash plus 17 times the
        // last longitude hash, with Int overflow wrapping around.
        val sig = points.size +
            31 * (points.firstOrNull()?.latitude?.hashCode() ?: 0) +
            17 * (points.lastOrNull()?.longitude?.hashCode() ?: 0)
        // For an equal signature nothing is rebuilt, but tiles are requested again when none are
        // on the GPU, none are queued and none are loading.
        if (sig == pathSignature && pathBuffer != null) {
            if (gpuTiles.isEmpty() && incomingTiles.isEmpty() && !tilesLoading &&
                lastFrame != null
            ) {
                tilesLoading = true
                onTilesNeeded?.invoke(lastFrame!!, drawPoints)
            }
            return
        }
        val built = EnuFrame.fromPath(points)
        // The signature is not updated on this branch, so a repeated call with the same points
        // runs EnuFrame.fromPath again; ground, frame and tiles from the earlier path are kept.
        if (built == null) {
            drawPoints = emptyList()
            pathBuffer = null
            pathSegmentCount = 0
            return
        }
        pathSignature = sig
        drawPoints = built.second
        lastFrame = built.first
        tileRetryCount = 0

        var minE = Float.POSITIVE_INFINITY
        var maxE = Float.NEGATIVE_INFINITY
        var minN = Float.POSITIVE_INFINITY
        var maxN = Float.NEGATIVE_INFINITY
        var minU = Float.POSITIVE_INFINITY
        // Starting at 0 rather than negative infinity keeps maxU, and so maxUp and centerUp, from
        // dropping below 0 even when every up value is negative.
        var maxU = 0f
        for (pt in drawPoints) {
            minE = minOf(minE, pt.east)
            maxE = maxOf(maxE, pt.east)
            minN = minOf(minN, pt.north)
            maxN = maxOf(maxN, pt.north)
            minU = minOf(minU, pt.up)
            maxU = maxOf(maxU, pt.up)
        }
        // Horizontal-only span; altitude does not inflate ribbon width.
        val spanHoriz = maxOf(maxE - minE, 20f)
        val spanNorth = maxOf(maxN - minN, 20f)
        val maxHoriz = maxOf(spanHoriz, spanNorth)
        // For a 1000 by 400 box, maxHoriz is 1000, sceneRadius 720, ribbonHalfWidth 1.05 clamped
        // to 0.52 and droneSize 9.5 clamped to 4.4; spans under 20 count as 20.
        sceneRadius = maxOf(60f, maxHoriz * 0.72f)
        ribbonHalfWidth = (maxHoriz * 0.00105f).coerceIn(0.26f, 0.52f)
        droneSize = (maxHoriz * 0.0095f).coerceIn(2f, 4.4f)
        maxUp = maxOf(maxU, 8f)
        centerEast = (minE + maxE) * 0.5f
        centerNorth = (minN + maxN) * 0.5f
        // 0.35 of the sum is 0.7 of the mean, so the camera target sits below the middle of the
        // height range.
        centerUp = (minU + maxU) * 0.35f

        rebuildGround(minE, maxE, minN, maxN)

        // With extra null the ribbon covers every draw point; fewer than two points give an empty
        // array and a segment count of 0.
        val full = buildRibbon(drawPoints, 0, drawPoints.lastIndex, extra = null)
        pathBuffer = floatBuffer(full)
        pathSegmentCount = (full.size / 18).coerceAtLeast(0)

        // Queued tiles belong to the earlier path and are discarded, while tiles already on the
        // GPU stay drawn until replacements arrive.
        drainIncomingTilesLocked()
        replaceGpuOnNextTile = gpuTiles.isNotEmpty()
        tilesLoading = true
        onTilesNeeded?.invoke(built.first, built.second)
    }

    @Synchronized
    fun onSurfaceCreated() {
        // Texture ids from an earlier GL context are no longer valid, so those tiles are
        // requested again. Tiles still queued have no texture yet and are uploaded as they are.
        if (gpuTiles.isNotEmpty()) {
            gpuTiles.clear()
            replaceGpuOnNextTile = false
            val frame = lastFrame
            // The request is skipped if tiles are already loading or queued, so no duplicate
            // request is made.
            if (frame != null && !tilesLoading && incomingTiles.isEmpty()) {
                tilesLoading = true
                onTilesNeeded?.invoke(frame, drawPoints)
            }
        }
        try {
            colorProgram = buildProgram(COLOR_VS, COLOR_FS)
            colorAPos = GLES20.glGetAttribLocation(colorProgram, "aPos")
            colorUMvp = GLES20.glGetUniformLocation(colorProgram, "uMvp")
            colorUColor = GLES20.glGetUniformLocation(colorProgram, "uColor")

            texProgram = buildProgram(TEX_VS, TEX_FS)
            texAPos = GLES20.glGetAttribLocation(texProgram, "aPos")
            texAUv = GLES20.glGetAttribLocation(texProgram, "aUv")
            texUMvp = GLES20.glGetUniformLocation(texProgram, "uMvp")
            texUSampler = GLES20.glGetUniformLocation(texProgram, "uTex")

            // Blending is needed for the marker's 0.9 alpha, and depth testing orders the marker
            // against the ground.
            GLES20.glClearColor(0.12f, 0.16f, 0.18f, 1f)
            GLES20.glEnable(GLES20.GL_DEPTH_TEST)
            GLES20.glEnable(GLES20.GL_BLEND)
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)

            // The mesh has 45 floats, which is 15 vertices or five triangles.
            val drone = DRONE_MESH
            droneBuffer = floatBuffer(drone)
            droneVertexCount = drone.size / 3

            // Before any path is set, the ground is a square 80 units wide around the origin,
            // before the coverage pad is added.
            if (groundBuffer == null) rebuildGround(-40f, 40f, -40f, 40f)

            if (!readyPosted) {
                readyPosted = true
                onReady?.invoke()
            }
        } catch (ex: Exception) {
            Log.e(TAG, "GL init failed", ex)
            onError?.invoke(ex.message ?: "GL init failed")
        }
    }

    @Synchronized
    fun onSurfaceChanged(width: Int, height: Int) {
        // Clamped to at least 1 so the aspect ratio in updateCamera never divides by zero.
        viewportW = width.coerceAtLeast(1)
        viewportH = height.coerceAtLeast(1)
        GLES20.glViewport(0, 0, viewportW, viewportH)
    }

    @Synchronized
    fun onDrawFrame() {
        if (colorProgram == 0) return
        // Upload happens here because creating textures needs the current GL context, which the
        // draw call has.
        uploadIncomingTilesLocked()
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        val frame = EnuFrame.sampleAt(drawPoints, progress)
        updateCamera()

        GLES20.glUseProgram(colorProgram)
        GLES20.glEnableVertexAttribArray(colorAPos)
        // Draw order is ground, then tiles with blending off, then the ribbon with depth testing
        // off so ground and tiles never hide it, then the marker with depth testing back on.
        drawColorBuffer(groundBuffer, 0, groundVertexCount, COLOR_GROUND)
        GLES20.glDisableVertexAttribArray(colorAPos)

        if (gpuTiles.isNotEmpty()) {
            GLES20.glDisable(GLES20.GL_BLEND)
            drawTiles()
            GLES20.glEnable(GLES20.GL_BLEND)
        }

        GLES20.glUseProgram(colorProgram)
        GLES20.glEnableVertexAttribArray(colorAPos)
        GLES20.glDisable(GLES20.GL_DEPTH_TEST)
        drawPathByProgress()
        GLES20.glEnable(GLES20.GL_DEPTH_TEST)
        drawDrone(frame)
        GLES20.glDisableVertexAttribArray(colorAPos)
    }

    private fun updateCamera() {
        val aspect = viewportW.toFloat() / viewportH.toFloat()
        val cx = centerEast
        val cy = centerUp
        val cz = centerNorth
        // With sceneRadius 720 and scale 1 the distance is 756; default pitch gives 36 degrees
        // elevation and default yaw gives 58 degrees.
        val distance = (sceneRadius * 1.05f * userDistanceScale).coerceIn(12f, 8000f)
        val elevDeg = (36f + userPitchDeg).coerceIn(8f, 85f)
        val yawDeg = (userYawDeg + 40f)
        val elev = Math.toRadians(elevDeg.toDouble())
        val yaw = Math.toRadians(yawDeg.toDouble())
        val horizontal = (distance * cos(elev)).toFloat()
        // East maps to x, up to y and north to z, matching the vertex layout of the ground, ribbon
        // and marker; at 756 and 36 degrees the eye is about 612 out horizontally and 444 up from
        // the target.
        val eyeX = cx - sin(yaw).toFloat() * horizontal
        val eyeY = cy + (distance * sin(elev)).toFloat()
        val eyeZ = cz - cos(yaw).toFloat() * horizontal

        // Both planes scale with distance: at 756 they are 11.34 and 18144.
        val near = maxOf(0.4f, distance * 0.015f)
        val far = maxOf(distance * 24f, 2400f)
        Matrix.perspectiveM(proj, 0, 50f, aspect, near, far)
        Matrix.setLookAtM(view, 0, eyeX, eyeY, eyeZ, cx, cy, cz, 0f, 1f, 0f)
        Matrix.multiplyMM(vp, 0, proj, 0, view, 0)
    }

    private fun drawTiles() {
        GLES20.glUseProgram(texProgram)
        GLES20.glUniformMatrix4fv(texUMvp, 1, false, vp, 0)
        GLES20.glUniform1i(texUSampler, 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)

        GLES20.glEnableVertexAttribArray(texAPos)
        GLES20.glEnableVertexAttribArray(texAUv)

        // Tiles write no depth, so the marker's depth test sees only the ground quad's depth.
        GLES20.glDepthMask(false)
        for (tile in gpuTiles) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tile.texId)
            tile.pos.position(0)
            GLES20.glVertexAttribPointer(texAPos, 3, GLES20.GL_FLOAT, false, 0, tile.pos)
            tile.uv.position(0)
            GLES20.glVertexAttribPointer(texAUv, 2, GLES20.GL_FLOAT, false, 0, tile.uv)
            // Six vertices make the two triangles of one tile quad.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6)
        }
        GLES20.glDepthMask(true)
        GLES20.glDisableVertexAttribArray(texAPos)
        GLES20.glDisableVertexAttribArray(texAUv)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
    }

    private fun uploadIncomingTilesLocked() {
        // Old textures are deleted only once a replacement tile is queued, so the map does not go
        // blank while new tiles load.
        if (replaceGpuOnNextTile && incomingTiles.isNotEmpty()) {
            deleteGpuTexturesLocked()
            replaceGpuOnNextTile = false
        }
        var uploaded = 0
        // At most eight tiles per call; the rest stay queued for later frames, which
        // needsContinuousDraw keeps asking for.
        while (incomingTiles.isNotEmpty() && uploaded < 8) {
            val pending = incomingTiles.removeFirst()
            val idHolder = IntArray(1)
            GLES20.glGenTextures(1, idHolder, 0)
            val texId = idHolder[0]
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId)
            GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR,
            )
            GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR,
            )
            GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE,
            )
            GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE,
            )
            // Earlier errors are cleared so the check below reflects only the texImage2D call.
            while (GLES20.glGetError() != GLES20.GL_NO_ERROR) { /* drain prior errors */
            }
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, pending.bitmap, 0)
            // The bitmap is recycled whether or not the upload worked, and the queued tile is
            // consumed either way.
            pending.bitmap.recycle()
            val err = GLES20.glGetError()
            if (err != GLES20.GL_NO_ERROR) {
                Log.w(TAG, "tile upload failed err=$err")
                GLES20.glDeleteTextures(1, intArrayOf(texId), 0)
                // A failed tile does not count toward the eight-tile limit.
                continue
            }
            // pending.vertices holds x, y, z, u, v for each vertex.
            val (pos, uv) = splitInterleaved(pending.vertices)
            gpuTiles.add(GpuTile(texId, floatBuffer(pos), floatBuffer(uv)))
            uploaded++
        }
    }

    /**
     * Makes no GL calls, so setPath can run it without the GL context.
     */
    private fun drainIncomingTilesLocked() {
        while (incomingTiles.isNotEmpty()) {
            incomingTiles.removeFirst().bitmap.recycle()
        }
    }

    /**
     * Needs the current GL context; only uploadIncomingTilesLocked calls it, inside a draw.
     */
    private fun deleteGpuTexturesLocked() {
        if (gpuTiles.isEmpty()) return
        val ids = IntArray(gpuTiles.size) { gpuTiles[it].texId }
        GLES20.glDeleteTextures(ids.size, ids, 0)
        gpuTiles.clear()
    }

    /** Draws the flown part of the ribbon and the remaining part in separate colours. */
    private fun drawPathByProgress() {
        val buffer = pathBuffer ?: return
        if (pathSegmentCount <= 0) return
        // cut is the number of flown segments, each with six vertices: for 10 segments and cut 4,
        // vertices 0..23 are drawn as flown and 24..59 as pending.
        val cut = EnuFrame.cutIndex(drawPoints, progress).coerceIn(0, pathSegmentCount)
        val flownCount = cut * 6
        val pendingCount = (pathSegmentCount - cut) * 6
        drawColorBuffer(buffer, 0, flownCount, COLOR_FLOWN)
        drawColorBuffer(buffer, flownCount, pendingCount, COLOR_PENDING)
    }

    private fun drawColorBuffer(
        buffer: FloatBuffer?,
        firstVertex: Int,
        vertexCount: Int,
        color: FloatArray,
    ) {
        if (buffer == null || vertexCount <= 0) return
        GLES20.glUniformMatrix4fv(colorUMvp, 1, false, vp, 0)
        GLES20.glUniform4fv(colorUColor, 1, color, 0)
        // The buffer position counts floats, so the vertex index is multiplied by 3, and
        // glDrawArrays starts at 0 of the shifted pointer.
        buffer.position(firstVertex * 3)
        GLES20.glVertexAttribPointer(colorAPos, 3, GLES20.GL_FLOAT, false, 0, buffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount)
    }

    private fun drawDrone(frame: EnuPoint) {
        val buffer = droneBuffer ?: return
        Matrix.setIdentityM(model, 0)
        // Lifted by 1.2, the same as PATH_LIFT, so the marker rides at ribbon height, then turned
        // about y by the heading and scaled by droneSize.
        Matrix.translateM(model, 0, frame.east, frame.up + 1.2f, frame.north)
        Matrix.rotateM(model, 0, frame.headingDegrees, 0f, 1f, 0f)
        Matrix.scaleM(model, 0, droneSize, droneSize, droneSize)
        Matrix.multiplyMM(mvp, 0, vp, 0, model, 0)
        buffer.position(0)
        GLES20.glUniformMatrix4fv(colorUMvp, 1, false, mvp, 0)
        GLES20.glUniform4fv(colorUColor, 1, COLOR_DRONE, 0)
        GLES20.glVertexAttribPointer(colorAPos, 3, GLES20.GL_FLOAT, false, 0, buffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, droneVertexCount)
    }

    private fun rebuildGround(minE: Float, maxE: Float, minN: Float, maxN: Float) {
        // The ground is one flat quad of two triangles at height -0.4, covering the path box
        // widened on every side by the pad.
        val pad = WebMercator.coveragePadMeters(minE, maxE, minN, maxN)
        val e0 = minE - pad
        val e1 = maxE + pad
        val n0 = minN - pad
        val n1 = maxN + pad
        val y = -0.4f
        val data = floatArrayOf(
            e0, y, n0, e1, y, n0, e1, y, n1,
            e0, y, n0, e1, y, n1, e0, y, n1,
        )
        groundBuffer = floatBuffer(data)
        groundVertexCount = 6
    }

    private fun buildRibbon(
        points: List<EnuPoint>,
        start: Int,
        end: Int,
        extra: EnuPoint?,
    ): FloatArray {
        // An end below start is treated as start, giving a single point and so an empty ribbon.
        val to = end.coerceAtLeast(start)
        val ribbon = ArrayList<EnuPoint>(to - start + 2)
        for (i in start..to) ribbon.add(points[i])
        val tail = extra
        if (tail != null) {
            val last = ribbon.last()
            // The tail is added only if it lies more than 0.2 from the last point, since 0.04 is
            // that distance squared.
            if (dist2(last, tail) > 0.04f) ribbon.add(tail)
        }
        if (ribbon.size < 2) return FloatArray(0)

        val n = ribbon.size
        // Per-point sideways offsets (half width) perpendicular to the horizontal direction.
        val px = FloatArray(n)
        val pz = FloatArray(n)
        for (i in 0 until n) {
            // Central difference between the neighbours; at either end the point stands in for its
            // missing neighbour, giving a one-sided tangent.
            val prev = ribbon[maxOf(0, i - 1)]
            val next = ribbon[minOf(n - 1, i + 1)]
            val dx = next.east - prev.east
            val dz = next.north - prev.north
            val len = sqrt(dx * dx + dz * dz)
            val tx: Float
            val tz: Float
            // When the neighbours nearly coincide horizontally, as in a vertical climb, the
            // tangent falls back to north, so the ribbon spreads east to west.
            if (len < 0.05f) {
                tx = 0f
                tz = 1f
            } else {
                tx = dx / len
                tz = dz / len
            }
            // (-tz, tx) is the tangent turned 90 degrees in the horizontal plane; heading due east
            // (tx 1, tz 0) gives an offset of (0, half width), spreading the ribbon north to
            // south.
            px[i] = -tz * ribbonHalfWidth
            pz[i] = tx * ribbonHalfWidth
        }

        val out = ArrayList<Float>((n - 1) * 18)
        for (i in 0 until n - 1) {
            val a = ribbon[i]
            val b = ribbon[i + 1]
            val ya = a.up + PATH_LIFT
            val yb = b.up + PATH_LIFT
            // Two triangles per segment, (a+, a-, b+) and (a-, b-, b+); both segments meeting at a
            // point use the same offset there, so their edges join without gaps.
            add(out, a.east + px[i], ya, a.north + pz[i])
            add(out, a.east - px[i], ya, a.north - pz[i])
            add(out, b.east + px[i + 1], yb, b.north + pz[i + 1])
            add(out, a.east - px[i], ya, a.north - pz[i])
            add(out, b.east - px[i + 1], yb, b.north - pz[i + 1])
            add(out, b.east + px[i + 1], yb, b.north + pz[i + 1])
        }
        return out.toFloatArray()
    }

    private fun add(out: ArrayList<Float>, x: Float, y: Float, z: Float) {
        out.add(x)
        out.add(y)
        out.add(z)
    }

    /**
     * Squared distance including height, compared to a squared threshold so no square root is
     * needed.
     */
    private fun dist2(a: EnuPoint, b: EnuPoint): Float {
        val de = a.east - b.east
        val du = a.up - b.up
        val dn = a.north - b.north
        return de * de + du * du + dn * dn
    }

    companion object {
        private const val TAG = "NativeFlightMap"
        private const val PATH_LIFT = 1.2f

        private val COLOR_GROUND = floatArrayOf(0.22f, 0.28f, 0.22f, 1f)

        private val COLOR_FLOWN = floatArrayOf(0.098f, 0.467f, 0.745f, 1f)
        private val COLOR_PENDING = floatArrayOf(0.098f, 0.745f, 0.420f, 1f)
        /**
         * Alpha 0.9 is what the blending enabled in onSurfaceCreated acts on.
         */
        private val COLOR_DRONE = floatArrayOf(0.098f, 0.467f, 0.745f, 0.9f)

        private const val COLOR_VS = """
            uniform mat4 uMvp;
            attribute vec3 aPos;
            void main() {
              gl_Position = uMvp * vec4(aPos, 1.0);
            }
            """

        private const val COLOR_FS = """
            precision mediump float;
            uniform vec4 uColor;
            void main() {
              gl_FragColor = uColor;
            }
            """

        private const val TEX_VS = """
            uniform mat4 uMvp;
            attribute vec3 aPos;
            attribute vec2 aUv;
            varying vec2 vUv;
            void main() {
              vUv = aUv;
              gl_Position = uMvp * vec4(aPos, 1.0);
            }
            """

        private const val TEX_FS = """
            precision mediump float;
            uniform sampler2D uTex;
            varying vec2 vUv;
            void main() {
              gl_FragColor = texture2D(uTex, vUv);
            }
            """

        private val DRONE_MESH = floatArrayOf(
            0f, 0.15f, 1.1f, -0.38f, 0f, -0.55f, 0f, 0.28f, -0.15f,
            0f, 0.15f, 1.1f, 0f, 0.28f, -0.15f, 0.38f, 0f, -0.55f,
            0f, 0.15f, 1.1f, 0.38f, 0f, -0.55f, 0f, -0.08f, -0.1f,
            0f, 0.15f, 1.1f, 0f, -0.08f, -0.1f, -0.38f, 0f, -0.55f,
            -0.38f, 0f, -0.55f, 0.38f, 0f, -0.55f, 0f, 0.28f, -0.15f,
        )

        /**
         * Any compile or link failure throws IllegalStateException with the GL info log, which
         * onSurfaceCreated catches and reports through onError.
         */
        private fun buildProgram(vs: String, fs: String): Int {
            val vsId = compile(GLES20.GL_VERTEX_SHADER, vs)
            val fsId = compile(GLES20.GL_FRAGMENT_SHADER, fs)
            val program = GLES20.glCreateProgram()
            GLES20.glAttachShader(program, vsId)
            GLES20.glAttachShader(program, fsId)
            GLES20.glLinkProgram(program)
            val status = IntArray(1)
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
            if (status[0] == 0) {
                val log = GLES20.glGetProgramInfoLog(program)
                GLES20.glDeleteProgram(program)
                throw IllegalStateException("link: $log")
            }
            return program
        }

        private fun compile(type: Int, source: String): Int {
            val shader = GLES20.glCreateShader(type)
            // trimIndent strips the indentation that the raw string constants carry.
            GLES20.glShaderSource(shader, source.trimIndent())
            GLES20.glCompileShader(shader)
            val status = IntArray(1)
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
            if (status[0] == 0) {
                val log = GLES20.glGetShaderInfoLog(shader)
                GLES20.glDeleteShader(shader)
                throw IllegalStateException("shader: $log")
            }
            return shader
        }

        private fun splitInterleaved(data: FloatArray): Pair<FloatArray, FloatArray> {
            // Floats past the last full group of five are ignored.
            val count = data.size / 5
            val pos = FloatArray(count * 3)
            val uv = FloatArray(count * 2)
            for (i in 0 until count) {
                val src = i * 5
                val pi = i * 3
                pos[pi] = data[src]
                pos[pi + 1] = data[src + 1]
                pos[pi + 2] = data[src + 2]
                val ui = i * 2
                uv[ui] = data[src + 3]
                uv[ui + 1] = data[src + 4]
            }
            return pos to uv
        }

        /**
         * GLES20 client-side vertex pointers read from a direct buffer in native byte order, and
         * the position is reset to 0 so reading starts at the first float.
         */
        private fun floatBuffer(data: FloatArray): FloatBuffer =
            ByteBuffer.allocateDirect(data.size * Float.SIZE_BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .apply {
                    put(data)
                    position(0)
                }
    }
}
