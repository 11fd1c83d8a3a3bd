/*
 * Estimates a flight's takeoff epoch from per-frame wall clocks and fly times, and can restamp
 * each frame's date-time from it. readSamples turns the JSON array into index, wall-clock and
 * fly-time samples. analyze then drops wall-clock values seen across a wide fly-time span, keeps
 * samples that agree with another frame's clock, and picks a takeoff through a fallback chain.
 * framesJsonForUpload joins analyze to rewriteDateTimes, which writes takeoff plus fly time into
 * each frame. Malformed JSON gives an empty analysis, or the input back unchanged.
 */
package com.elvitec.curo.flightlog.domain.flightlog

import java.time.Instant
import java.time.format.DateTimeFormatter
import kotlin.math.abs
import kotlin.math.roundToLong
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reconstructs the takeoff time of a frames JSON log from its wall clocks and `osd.flyTime`.
 * A wall clock that stays constant while fly time advances is treated as frozen and not
 * trusted; when wall clocks look unreliable, frame date-times can be rewritten from the
 * reconstructed takeoff plus each frame's fly time.
 */
internal object FramesJsonFlightClock {
    /**
     * A wall-clock value whose frames span at least this many seconds of fly time is classed as
     * frozen by frozenWallClocks.
     */
    private const val FROZEN_MAX_FLYTIME_SPAN_SECONDS = 5.0
    /**
     * The most, in seconds, by which two frames' wall-clock difference may differ from their
     * fly-time difference and still count as agreeing.
     */
    private const val CLOCK_AGREE_TOLERANCE_SECONDS = 5.0

    /**
     * Result of analyze: takeoffEpochMs is null when no candidate yields one, and
     * shouldRewriteDateTimes is true only when a takeoff exists and some wall clock is dubious.
     */
    data class Reconstruction(
        val takeoffEpochMs: Long?,
        val shouldRewriteDateTimes: Boolean,
        val hasUnreliableWallClocks: Boolean,
    )

    fun analyze(framesJson: String): Reconstruction {
        val samples = readSamples(framesJson)
        if (samples.isEmpty()) {
            return Reconstruction(
                takeoffEpochMs = null,
                shouldRewriteDateTimes = false,
                hasUnreliableWallClocks = false,
            )
        }

        val frozenWallClocks = frozenWallClocks(samples)
        val rangedCandidates = samples.filter { sample ->
            sample.isRangedClock(frozenWallClocks)
        }

        /**
         * A ranged sample is reliable only if another ranged sample with a different wall value
         * advances by about the same time on both clocks, so a lone ranged frame is never
         * reliable.
         */
        val reliableRanged = rangedCandidates.filter { sample ->
            agreesWithAnotherClock(sample, rangedCandidates)
        }
        val anyInternallyConsistent =
            reliableRanged.mapTo(mutableSetOf()) { sample -> sample.index }
        // 1262304000000L is 2010-01-01T00:00:00Z
        val hasDubiousWall = samples.any { sample ->
            val wall = sample.wallClockMs ?: return@any false
            // A frame is dubious when it has a fly time and a wall clock at or after that cutoff
            // but failed the agreement check; frames without a fly time never count.
            sample.flyTimeSeconds != null &&
                wall >= 1262304000000L &&
                sample.index !in anyInternallyConsistent
        }

        /**
         * Fallback order: the reliable sample with the earliest fly time, then the earliest ranged
         * sample but only when no wall clock is dubious, then the first usable wall clock scanned
         * by index.
         */
        var takeoff = takeoffFromCandidates(reliableRanged)
        if (takeoff == null) {
            takeoff = takeoffFromCandidates(rangedCandidates).takeIf { !hasDubiousWall }
                ?: firstNonFrozenPlausibleTakeoff(samples, frozenWallClocks)
        }

        return Reconstruction(
            takeoffEpochMs = takeoff,
            shouldRewriteDateTimes = takeoff != null && hasDubiousWall,
            hasUnreliableWallClocks = hasDubiousWall,
        )
    }

    fun rewriteDateTimes(framesJson: String, takeoffEpochMs: Long): String {
        // Unparseable input is returned as-is; otherwise the array is serialized again, so
        // formatting may change even for frames that were left alone.
        val frames = runCatching { JSONArray(framesJson) }.getOrNull() ?: return framesJson
        val takeoffInstant = Instant.ofEpochMilli(takeoffEpochMs)
        for (i in 0 until frames.length()) {
            val frame = frames.optJSONObject(i) ?: continue
            val flyTimeSeconds =
                frame.optJSONObject("osd")?.optDouble("flyTime", Double.NaN) ?: Double.NaN
            // Frames without a finite, non-negative osd.flyTime keep their existing date-times.
            if (!flyTimeSeconds.isFinite() || flyTimeSeconds < 0.0) {
                continue
            }
            // Example: a flyTime of 12.3456 adds 12346 ms to the takeoff instant before ISO-8601
            // UTC formatting.
            val dateTimeText = DateTimeFormatter.ISO_INSTANT.format(
                takeoffInstant.plusMillis((flyTimeSeconds * 1000.0).roundToLong()),
            )
            writeDateTime(frame, dateTimeText)
        }
        return frames.toString()
    }

    fun framesJsonForUpload(framesJson: String): String {
        val analysis = analyze(framesJson)
        val takeoffEpochMs = analysis.takeoffEpochMs ?: return framesJson
        // Input is returned untouched when no takeoff was found, or when every wall clock that has
        // a fly time passed the agreement check.
        if (!analysis.shouldRewriteDateTimes) {
            return framesJson
        }
        return rewriteDateTimes(framesJson, takeoffEpochMs)
    }

    private fun agreesWithAnotherClock(sample: Sample, rangedCandidates: List<Sample>): Boolean {
        val wall = sample.wallClockMs ?: return false
        val flyTime = sample.flyTimeSeconds ?: return false
        // Example: this frame at wall 1000000 ms and fly 10 s, another at wall 1020000 ms and fly
        // 30 s: 20 s minus 20 s is 0, which is within tolerance. Equal wall values are excluded,
        // so a repeated stamp cannot vouch for itself.
        return rangedCandidates.any { other ->
            other.index != sample.index &&
                other.wallClockMs != null &&
                other.flyTimeSeconds != null &&
                other.wallClockMs != wall &&
                abs((other.wallClockMs - wall) / 1000.0 - (other.flyTimeSeconds - flyTime)) <=
                CLOCK_AGREE_TOLERANCE_SECONDS
        }
    }

    private fun takeoffFromCandidates(candidates: List<Sample>): Long? {
        // Picks the smallest fly time, with the earlier index on ties; a null fly time would sort
        // last, though the ranged samples passed in here always have one.
        val anchor = candidates.minWithOrNull(
            compareBy<Sample> { it.flyTimeSeconds ?: Double.POSITIVE_INFINITY }.thenBy { it.index },
        ) ?: return null
        return takeoffEpochMs(anchor)
    }

    private fun firstNonFrozenPlausibleTakeoff(
        samples: List<Sample>,
        frozenWallClocks: Set<Long>,
    ): Long? {
        // Index 0 is skipped whenever a later frame exists, and only indices below 50 are scanned,
        // in ascending order.
        val preferredFirstIndex = if (samples.any { it.index > 0 }) 1 else 0
        val scanOrder = buildList {
            addAll(samples.filter { it.index in preferredFirstIndex until 50 })
        }.sortedBy { it.index }

        for (sample in scanOrder) {
            val wall = sample.wallClockMs ?: continue
            if (!FramesJsonFlightAnalytics.isPlausibleEpochMs(wall)) continue
            if (wall in frozenWallClocks) continue
            // Here the fly time may be null, and then the wall clock itself is taken as the
            // takeoff.
            return takeoffEpochMs(sample) ?: continue
        }
        return null
    }

    private fun takeoffEpochMs(sample: Sample): Long? {
        val wall = sample.wallClockMs ?: return null
        // Takeoff is the wall clock minus the fly time: for example, a wall of 50000 ms and a fly
        // time of 12.5 s give 37500 ms. A null fly time counts as zero.
        val flyTimeMillis = ((sample.flyTimeSeconds ?: 0.0) * 1000.0).roundToLong()
        return wall - flyTimeMillis
    }

    private fun writeDateTime(frame: JSONObject, dateTimeText: String) {
        // custom.dateTime is always written, and a missing or non-object custom entry is replaced
        // by a new object; top-level and osd dateTime are only overwritten where already present.
        frame.optJSONObject("custom")?.put("dateTime", dateTimeText)
            ?: frame.put("custom", JSONObject().apply { put("dateTime", dateTimeText) })
        if (frame.has("dateTime")) {
            frame.put("dateTime", dateTimeText)
        }
        frame.optJSONObject("osd")?.let { osd ->
            if (osd.has("dateTime")) {
                osd.put("dateTime", dateTimeText)
            }
        }
    }

    private data class Sample(
        val index: Int,
        val wallClockMs: Long?,
        val flyTimeSeconds: Double?,
    ) {
        /**
         * A ranged sample has a fly time and a plausible wall clock that is not frozen.
         */
        fun isRangedClock(frozenClocks: Set<Long>): Boolean {
            val wall = wallClockMs ?: return false
            return flyTimeSeconds != null &&
                FramesJsonFlightAnalytics.isPlausibleEpochMs(wall) &&
                wall !in frozenClocks
        }
    }

    private fun readSamples(framesJson: String): List<Sample> {
        // Non-object entries are skipped, but indices keep their array positions, so gaps can
        // occur; fly times that are NaN, infinite or negative become null.
        val frames = runCatching { JSONArray(framesJson) }.getOrNull() ?: return emptyList()
        return buildList(frames.length()) {
            for (index in 0 until frames.length()) {
                val frame = frames.optJSONObject(index) ?: continue
                val flyTimeSeconds =
                    frame.optJSONObject("osd")?.optDouble("flyTime", Double.NaN) ?: Double.NaN
                add(
                    Sample(
                        index = index,
                        wallClockMs = FramesJsonFlightAnalytics.extractRawWallClockEpochMsFromFrame(frame),
                        flyTimeSeconds = flyTimeSeconds.takeIf { it.isFinite() && it >= 0.0 },
                    ),
                )
            }
        }
    }

    private fun frozenWallClocks(samples: List<Sample>): Set<Long> {
        val flyTimesByWallClock = samples
            .mapNotNull { sample ->
                val wall = sample.wallClockMs ?: return@mapNotNull null
                val flyTime = sample.flyTimeSeconds ?: return@mapNotNull null
                wall to flyTime
            }
            .groupBy(keySelector = { it.first }, valueTransform = { it.second })

        return flyTimesByWallClock
            .mapNotNull { (wallClockMs, flyTimes) ->
                val span = flyTimes.max() - flyTimes.min()
                wallClockMs.takeIf { span >= FROZEN_MAX_FLYTIME_SPAN_SECONDS }
            }
            .toSet()
    }
}
