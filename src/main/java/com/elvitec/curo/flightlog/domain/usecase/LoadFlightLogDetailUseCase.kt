/*
 * Loads a flight log's detail snapshot. It first makes sure the log has a ready parse cache, then
 * reads that cache's frames JSON and builds a snapshot against a start time. It can also add
 * terrain elevation to the snapshot's path points. invoke runs every step in turn,
 * loadWithoutTerrain stops once the snapshot is built, and enrichTerrain works on a snapshot
 * returned earlier, so the terrain step can run separately.
 */
package com.elvitec.curo.flightlog.domain.usecase

import com.elvitec.curo.flightlog.domain.mission.BuildFlightLogDetailSnapshotFromFramesJson
import com.elvitec.curo.flightlog.domain.mission.EnrichFlightPathWithTerrainElevationUseCase
import com.elvitec.curo.flightlog.domain.model.FlightLogDetailSnapshot
import com.elvitec.curo.flightlog.domain.model.FlightLogEnsureParsedOutcome
import com.elvitec.curo.flightlog.domain.model.FlightLogItem
import com.elvitec.curo.flightlog.domain.repo.FlightLogParseCacheRepository
import java.time.Instant
import javax.inject.Inject

class LoadFlightLogDetailUseCase @Inject constructor(
    private val parseCacheRepository: FlightLogParseCacheRepository,
    private val buildSnapshot: BuildFlightLogDetailSnapshotFromFramesJson,
    private val enrichFlightPathWithTerrainElevation: EnrichFlightPathWithTerrainElevationUseCase,
) {
    /**
     * Parses (if needed), builds the snapshot from frames, then enriches its path points with
     * terrain elevation.
     */
    suspend operator fun invoke(log: FlightLogItem, startEpochMs: Long): FlightLogDetailSnapshot {
        val core = loadCore(log, startEpochMs)
        return enrichTerrain(core)
    }

    /**
     * Same parse + snapshot as [invoke] but skips terrain enrichment.
     */
    suspend fun loadWithoutTerrain(log: FlightLogItem, startEpochMs: Long): FlightLogDetailSnapshot =
        loadCore(log, startEpochMs)

    /**
     * Enriches an already-loaded [snapshot] with terrain elevation on its path points.
     * Returns the snapshot unchanged when its path is empty.
     */
    suspend fun enrichTerrain(snapshot: FlightLogDetailSnapshot): FlightLogDetailSnapshot {
        if (snapshot.pathPoints.isEmpty()) {
            return snapshot
        }
        val enrichedPoints =
            enrichFlightPathWithTerrainElevation(snapshot.pathPoints)
        return snapshot.copy(pathPoints = enrichedPoints)
    }

    private suspend fun loadCore(log: FlightLogItem, startEpochMs: Long): FlightLogDetailSnapshot {
        // Only a Ready outcome continues. The other outcomes throw IllegalStateException through
        // error(), so callers of invoke and loadWithoutTerrain get an exception rather than a
        // partial snapshot.
        val ready =
            when (val outcome = parseCacheRepository.ensureParsed(log)) {
                is FlightLogEnsureParsedOutcome.Ready -> {
                    outcome.cache
                }

                is FlightLogEnsureParsedOutcome.SkippedNoGps -> {
                    error("Flight log has no GPS data and was skipped.")
                }

                is FlightLogEnsureParsedOutcome.NotAvailable -> {
                    error("Flight log is not ready to display.")
                }
            }

        // The frames are read from the cache entry that ensureParsed reported as ready.
        val frames = parseCacheRepository.loadFramesJson(ready)
        // The epoch milliseconds are turned into an Instant before they are passed to the builder.
        return buildSnapshot.build(frames, Instant.ofEpochMilli(startEpochMs))
    }
}
