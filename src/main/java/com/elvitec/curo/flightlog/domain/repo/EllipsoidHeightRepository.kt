/*
 * Suspending ground elevation lookup for a coordinate pair; the result may be null.
 */
package com.elvitec.curo.flightlog.domain.repo

import com.elvitec.curo.flightlog.domain.model.EllipsoidHomeResult

interface EllipsoidHeightRepository {
    suspend fun getGroundElevation(latitude: Double, longitude: Double): EllipsoidHomeResult?
}
